/*
 * Edits a comma-separated list that is stored as one cache value, as the step run inside a
 * compare-and-set update. process reads the entry's current string, splits it with stringToArray,
 * changes the list according to operatorType, joins it again with arrayToString and writes it back
 * into the entry. Its return value goes to the caller separately from what is stored. INCREASE and
 * REDUCTION use the single value field, while CHECK_REDUCTION uses values and objectValues, which
 * must be set through their setters before process runs.
 */
package com.gk.sws.cache.core.cacheclient.cas;

import com.gk.sws.cache.core.cacheclient.cas.process.CasEntry;
import com.gk.sws.cache.core.cacheclient.cas.process.ICASProcessor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ListProcessor implements ICASProcessor {
	private static final long serialVersionUID = 1L;

	/**
	 * Separator between items. arrayToString puts one after every item, so a list of a and b is
	 * stored as "a,b,".
	 */
	private static final String SPLIT = ",";

	public static enum OPERATOR_TYPE
	{
		INCREASE, REDUCTION, CHECK_REDUCTION
		
	}
	
	private OPERATOR_TYPE operatorType;
	private String value;
	
	private String values;
	private String objectValues;
	public ListProcessor(OPERATOR_TYPE operatorType, String value) {
		super();
		this.operatorType = operatorType;
		this.value = value;
	}

	@Override
	public Object process(CasEntry entry) {
		// With no value to apply, the entry is left as it is and its current value is returned,
		// whatever the operator.
		if (value == null) {
			return entry.getValue();
		}

		String currentValue;
		
		// A missing cached value counts as an empty list.
		if (entry.getValue() == null) {
			currentValue = "";
		} else {
			currentValue = (String) entry.getValue();
		}

		List<String> currentValueList = stringToArray(currentValue);

		if (operatorType == OPERATOR_TYPE.INCREASE) {

			// If the item is already present, the entry is left untouched and the old string is
			// returned, so INCREASE never adds a second copy.
			if (currentValueList.contains(value)) {
				return currentValue;
			}

			currentValueList.add(value);

			String result = arrayToString(currentValueList);

			entry.setValue(result);
			return result;

                        
		} else if (operatorType == OPERATOR_TYPE.REDUCTION) {
			// List.remove drops only the first match. The value is written back even if nothing
			// was removed, which stores it in joined form.
			currentValueList.remove(value);
			String result = arrayToString(currentValueList);
			entry.setValue(result);
			return result;
		} else if (operatorType == OPERATOR_TYPE.CHECK_REDUCTION) {
			// values must contain a comma. Otherwise nothing is stored and an empty string is
			// returned.
			if (values != null && values.indexOf(SPLIT) >= 0) {
                                List<String> valuesList = stringToArray(values);
                                List<String> objectValuesList = stringToArray(objectValues);
				StringBuffer result = new StringBuffer();
                                StringBuffer newValue = new StringBuffer();
				for (String v : currentValueList) {
					if (StringUtils.isEmpty(v)) {
						continue;
					}
                                        // An item listed in values but absent from objectValues is
                                        // taken out and returned, and every other item stays. For
                                        // current "a,b,c,", values "a,b," and objectValues "b,",
                                        // the result is "a," and the entry keeps "b,c,".
                                        if (!objectValuesList.contains(v) && valuesList.contains(v)) {
                                                result.append(v);
                                                result.append(SPLIT);
					} else {
                                                newValue.append(v);
                                                newValue.append(SPLIT);
                                        }
                                }
                                entry.setValue(newValue.toString());
				return result.toString();
                                
			} else {
				return "";
			}
		}
		// Reached when operatorType matches no branch, for instance when it is null. The entry is
		// not changed.
		return currentValue;
	}

	public String getValues() {
		return values;
	}

	public void setValues(String values) {
		this.values = values;
	}

	public String getObjectValues() {
		return objectValues;
	}

	public void setObjectValues(String objectValues) {
		this.objectValues = objectValues;
	}

	public OPERATOR_TYPE getOperatorType() {
		return operatorType;
	}


	public void setOperatorType(OPERATOR_TYPE operatorType) {
		this.operatorType = operatorType;
	}




	public String getValue() {
		return value;
	}




	public void setValue(String value) {
		this.value = value;
	}




	/**
	 * Array form of stringToArray, with the same comma rule.
	 */
	public static String[] valuesToArray(String values) {

		if (values == null || values.indexOf(SPLIT) < 1) {
			return new String[] {};
		}
		return values.split(SPLIT);
	}
	
	public static List<String> stringToArray(String values) {

		List<String> result = new ArrayList<String>();
		// A string with no comma, or whose first comma is at index 0, gives an empty list. So "a"
		// alone yields nothing, while "a," yields [a].
		if (values == null || values.indexOf(SPLIT) < 1) {
			return result;
		}

		// String.split drops trailing empty strings, so the closing separator adds no empty item.
		for (String value : values.split(SPLIT)) {
			result.add(value);
		}
		return result;
	}
	
	public static String arrayToString(List<String> list) {
		Iterator<String> it = list.iterator();

		StringBuffer result = new StringBuffer();
		while (it.hasNext()) {
			String o = it.next();
			// Null or blank items are skipped, so they never produce an empty slot between
			// separators.
			if (o == null || o.trim().isEmpty()) {
				continue;
			}
			result.append(o);
			result.append(SPLIT);
		}

		return result.toString();
	}

}
