-- 全局唯一编码 (com.gk.essh.extend.impl.uniquecode) 的 PostgreSQL 数据库函数
-- 由 applicationContext.xml 的 resourceCodeSchema 在容器启动时执行 (语句以 ;; 分隔), 也可用 psql -f 执行;
-- 可重复执行: 表已存在时保留, 函数被替换.
-- 各生成器的流水号保存在表 sys_resource_sequence 中, 每个序列项一行, 取号时在同一语句中加一, 并发取号不重复.
-- 函数体内不写行内注释 (启动时执行脚本会把换行合并为空格).

CREATE TABLE IF NOT EXISTS sys_resource_sequence (
	c_item varchar(128) NOT NULL PRIMARY KEY,
	i_value bigint NOT NULL
);;

-- 取序列项 p_item 的下一个流水号 (从1开始)
CREATE OR REPLACE FUNCTION proc_next_resource_sequence(p_item varchar) RETURNS bigint AS $$
DECLARE
	v_value bigint;
BEGIN
	INSERT INTO sys_resource_sequence (c_item, i_value) VALUES (p_item, 1)
		ON CONFLICT (c_item) DO UPDATE SET i_value = sys_resource_sequence.i_value + 1
		RETURNING i_value INTO v_value;
	RETURN v_value;
END;
$$ LANGUAGE plpgsql;;

-- 通标 (GB28181) 20位编码: 中心编码(8位, 组织编码右补0或截取) + 行业编码(00) + 类型编码(3位) + 网络标识(0) + 序号(6位)
-- 调用: select proc_make_gb_sequence(组织编码, 类型编码) 或 {CALL proc_make_gb_sequence(?, ?, ?)} (第3个为输出参数)
CREATE OR REPLACE FUNCTION proc_make_gb_sequence(p_org_code varchar, p_type_code varchar, OUT p_code varchar) AS $$
DECLARE
	v_prefix varchar;
	v_seq bigint;
BEGIN
	IF p_org_code IS NULL OR p_type_code IS NULL OR length(p_type_code) <> 3 THEN
		RAISE EXCEPTION 'illegal GB28181 arguments: org code [%], type code [%]', p_org_code, p_type_code;
	END IF;
	v_prefix := rpad(p_org_code, 8, '0') || '00' || p_type_code || '0';
	v_seq := proc_next_resource_sequence('GB28181.' || v_prefix);
	IF v_seq > 999999 THEN
		RAISE EXCEPTION 'GB28181 sequence of [%] is exhausted', v_prefix;
	END IF;
	p_code := v_prefix || lpad(v_seq::varchar, 6, '0');
END;
$$ LANGUAGE plpgsql;;

-- 功能性编码 (DB33): 单位编码 + 区域类型 + 序列类型 + 序号(6位), 序号按前三者之和分别递增
-- 调用: select proc_get_gb_sequence(单位编码, 区域类型, 序列类型) 或 {CALL proc_get_gb_sequence(?, ?, ?, ?)}
CREATE OR REPLACE FUNCTION proc_get_gb_sequence(p_unit_code varchar, p_area_type varchar, p_seq_type varchar, OUT p_code varchar) AS $$
DECLARE
	v_prefix varchar;
	v_seq bigint;
BEGIN
	IF p_unit_code IS NULL OR p_area_type IS NULL OR p_seq_type IS NULL THEN
		RAISE EXCEPTION 'illegal DB33 arguments: unit code [%], area type [%], sequence type [%]', p_unit_code, p_area_type, p_seq_type;
	END IF;
	v_prefix := p_unit_code || p_area_type || p_seq_type;
	v_seq := proc_next_resource_sequence('DB33.' || v_prefix);
	IF v_seq > 999999 THEN
		RAISE EXCEPTION 'DB33 sequence of [%] is exhausted', v_prefix;
	END IF;
	p_code := v_prefix || lpad(v_seq::varchar, 6, '0');
END;
$$ LANGUAGE plpgsql;;

-- 模块流水号: 序列项 p_item 的下一个流水号
-- 调用: select proc_make_module_sequence(序列项) 或 {CALL proc_make_module_sequence(?, ?)}
CREATE OR REPLACE FUNCTION proc_make_module_sequence(p_item varchar, OUT p_serial varchar) AS $$
BEGIN
	IF p_item IS NULL THEN
		RAISE EXCEPTION 'sequence item must not be null';
	END IF;
	p_serial := proc_next_resource_sequence('MODULE.' || p_item)::varchar;
END;
$$ LANGUAGE plpgsql;;
