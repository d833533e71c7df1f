package com.zalroren.ua.adapter.framework.base;

/**
 * The type codes of DataType.getTypeCode, as JDBCDataHandler reads them.
 */
public interface DataTypeConstants {

	int TYPE_UNKNOWN = -1;
	int TYPE_STRING = 0;
	int TYPE_INT = 1;
	int TYPE_FLOAT = 2;
	int TYPE_DOUBLE = 3;
	int TYPE_DATE = 4;
	int TYPE_DECIMAL = 5;
	int TYPE_BOOLEAN = 6;
	int TYPE_LONG = 7;
	int TYPE_BLOB = 8;
	int TYPE_TIME = 9;
	int TYPE_DATETIME = 10;
	int TYPE_BYTE = 11;
	int TYPE_SHORT = 12;
}
