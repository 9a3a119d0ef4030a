package com.gk.sys.sws.core.db.mapper;

/**
 * 标识具有BeanPropertyRowMapper关联映射
 *
 */
public interface INestMapperBean {
}
