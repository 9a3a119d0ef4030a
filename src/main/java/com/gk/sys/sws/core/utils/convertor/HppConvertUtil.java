/*
 * Copies values from an ordered column map into a protobuf message builder, one non-repeated field
 * at a time. Each field's descriptor decides the map key: either its plain name, or a type prefix
 * plus the name. Required INT32 or STRING fields first get a fallback value, so a missing column
 * still leaves them set.
 */
package com.gk.sys.sws.core.utils.convertor;

import com.google.protobuf.Descriptors;
import com.google.protobuf.GeneratedMessage;

import java.util.List;

import org.apache.commons.collections.map.ListOrderedMap;

public class HppConvertUtil {

	/**
	 * 从ListOrderMap中将属性值填充到HPP builder中，key的构造规则为数据库中定义字段名称的规则：_类似方式
	 * @param builder
	 * @param map
	 */
	public static void fillBuilder(GeneratedMessage.Builder builder, ListOrderedMap map){
		fillBuilder(builder, map, false);
	}
	
	/**
	 * 从ListOrderMap中将属性值填充到HPP builder中
	 * @param builder
	 * @param map
	 * @param isWithFieldPre 是否采用按类型加前缀（i_、c_）的属性名称做为key
	 */
	public static void fillBuilder(GeneratedMessage.Builder builder, ListOrderedMap map, boolean isWithFieldPre){
		List<Descriptors.FieldDescriptor> fields = builder.getDescriptorForType().getFields();
		for (Descriptors.FieldDescriptor field : fields){
			if(field.isRepeated()){
				continue;
			}
			Descriptors.FieldDescriptor.Type type = field.getType();
			Object defaultValue = getDefaultValue(type);
			// A required field absent from the map keeps -1 or "" instead of staying unset; fields
			// of other types get no fallback.
			if(field.isRequired() && defaultValue != null){
				builder.setField(field, defaultValue);
			}
			String dbFieldName = "";
			if(isWithFieldPre){
				dbFieldName = getDbFieldName(field);//因为是从数据库对象中查询，所以字段名称是根据类型确定的，如 i_字段名称，c_字段名称等等
			} else {
				dbFieldName = field.getName();
			}
			Object object = map.get(dbFieldName);
			if(object != null){
				// A Long column value is narrowed with intValue for int fields because setField
				// expects an Integer there, e.g. 5L becomes 5.
				if(object instanceof Long && field.getJavaType() == Descriptors.FieldDescriptor.JavaType.INT){
					object = ((Long)object).intValue();
				}
				builder.setField(field, object);
			}
		}
	}
	
	private static Object getDefaultValue(Descriptors.FieldDescriptor.Type type){
		Object value = null;
		if(type == Descriptors.FieldDescriptor.Type.INT32){
			value = -1;
		} else if ( type == Descriptors.FieldDescriptor.Type.STRING){
			value = "";
		}
		return value;
	}
	
	/**
	 * 给定属性字段的数据库字段名称
	 * @param field
	 * @return
	 */
	private static String getDbFieldName(Descriptors.FieldDescriptor field){
		String fieldName = field.getName();
		String dbFieldName = "";
	    Descriptors.FieldDescriptor.Type type = field.getType();
		// INT32 takes the prefix i_ and STRING takes c_, so a STRING field named name is looked up
		// as c_name; any other type yields an empty key.
		if(type == Descriptors.FieldDescriptor.Type.INT32){
			dbFieldName = "i_" + fieldName;
		} else if ( type == Descriptors.FieldDescriptor.Type.STRING){
			dbFieldName = "c_" + fieldName;
		}
		return dbFieldName;
	}
}
