/*
 * Wraps a row of loosely typed values in an insertion-ordered map with lenient typed getters, and
 * fills it from a JDBC result row or a parsed JSON object. Each getter checks that the key is
 * present and its value non-null, then converts only from the value types it lists; anything else
 * yields a default (a Globs.DEF_* constant, false, an empty byte array or null) instead of
 * throwing. The date and time getters read through getString and hand the text to Globs.convdate.
 * The two result-set loaders store each column under a key built from its label, converting by SQL
 * type. The static JSON converters recurse through nested objects and arrays.
 */
package program.globs;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.sql.Blob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyHashMapLink extends LinkedHashMap<String, Object> {

    private static final long serialVersionUID = 1L;
    private boolean dbformat = false;

    public MyHashMapLink() {
	super();
    }

    public MyHashMapLink(boolean dbformat) {
	super();
	this.dbformat = dbformat;
    }

    /**
     * Builds a map that starts with one entry, for callers that need to pass a single key and
     * value.
     */
    public MyHashMapLink(String key, Object value) {
	super();
	put(key, value);
    }

    public void setDbFormat(boolean dbformat) {
	this.dbformat = dbformat;
    }

    /**
     * Each of the six date and time getters works the same way: the value is first turned into
     * text by getString, so a missing key reaches Globs.convdate as Globs.DEF_STRING. They differ
     * only in the display mode (DATE_DBS or DATE_VIS) and the kind of value (date, time or
     * datetime).
     */
    public String getDateDB(String key) {
	return Globs.convdate(Globs.DATE_DBS, Globs.TYPE_DATE, this.getString(key));
    }

    public String getTimeVIS(String key) {
	return Globs.convdate(Globs.DATE_VIS, Globs.TYPE_TIME, this.getString(key));
    }

    public String getTimeDB(String key) {
	return Globs.convdate(Globs.DATE_DBS, Globs.TYPE_TIME, this.getString(key));
    }

    public String getDatetimeDB(String key) {
	return Globs.convdate(Globs.DATE_DBS, Globs.TYPE_DATETIME, this.getString(key));
    }

    public String getDateVIS(String key) {
	return Globs.convdate(Globs.DATE_VIS, Globs.TYPE_DATE, this.getString(key));
    }

    public String getDatetimeVIS(String key) {
	return Globs.convdate(Globs.DATE_VIS, Globs.TYPE_DATETIME, this.getString(key));
    }

    /**
     * Returns Globs.DEF_STRING for a missing key or null value; any other object is rendered with
     * String.valueOf, except Doubles that are not the default double.
     */
    public String getString(String key) {
	String ret = Globs.DEF_STRING;
	if (this != null && size() > 0 && key != null && !key.isEmpty() && containsKey(key)) {
	    if (get(key) == null) {
		return ret;
	    }
	    if (get(key) instanceof Double) {
		Double tmp = (Double) get(key);
		if (!tmp.equals(Globs.DEF_DOUBLE)) {
		    // The pattern forces at least two decimals and the maximum is raised to eight, so 3.5
		    // becomes "3.50" and 1.123456789 becomes "1.12345679". DecimalFormat uses the default
		    // locale's symbols, so the separator may be a comma.
		    DecimalFormat df = new DecimalFormat("#0.00");
		    df.setMaximumFractionDigits(8);
		    ret = df.format(get(key));
		}
		else {
		    ret = String.valueOf(get(key));
		}
	    }
	    else {
		ret = String.valueOf(get(key));
	    }
	}
	return ret;
    }

    /**
     * Unparsable strings and unlisted types such as Boolean leave Globs.DEF_INT in place.
     */
    public Integer getInt(String key) {
	Integer ret = Globs.DEF_INT;
	if (this != null && size() > 0 && key != null && !key.isEmpty() && containsKey(key)) {
	    if (get(key) == null) {
		return ret;
	    }
	    if (get(key) instanceof String) {
		try {
		    ret = Integer.valueOf((String) get(key));
		}
		catch (NumberFormatException e) {
		}
	    }
	    else if (get(key) instanceof Double) {
		// intValue truncates toward zero: 2.9 gives 2 and -2.9 gives -2.
		ret = ((Double) get(key)).intValue();
	    }
	    else if (get(key) instanceof Float) {
		ret = ((Float) get(key)).intValue();
	    }
	    else if (get(key) instanceof Long) {
		// Long values outside int range keep only their low 32 bits, so 4294967297L gives 1.
		ret = ((Long) get(key)).intValue();
	    }
	    else if (get(key) instanceof Integer) {
		ret = (Integer) get(key);
	    }
	}
	return ret;
    }

    /**
     * Same lenient scheme as getInt, widened to long; a string such as "12.5" fails Long.valueOf
     * and yields Globs.DEF_LONG.
     */
    public Long getLong(String key) {
	Long ret = Globs.DEF_LONG;
	if (this != null && size() > 0 && key != null && !key.isEmpty() && containsKey(key)) {
	    if (get(key) == null) {
		return ret;
	    }
	    if (get(key) instanceof String) {
		try {
		    ret = Long.valueOf((String) get(key));
		}
		catch (NumberFormatException e) {
		}
	    }
	    else if (get(key) instanceof Integer) {
		ret = ((Integer) get(key)).longValue();
	    }
	    else if (get(key) instanceof Double) {
		ret = ((Double) get(key)).longValue();
	    }
	    else if (get(key) instanceof Float) {
		ret = ((Float) get(key)).longValue();
	    }
	    else if (get(key) instanceof Long) {
		ret = (Long) get(key);
	    }
	}
	return ret;
    }

    /**
     * Long values are not among the handled types, so they yield Globs.DEF_DOUBLE.
     */
    public Double getDouble(String key) {
	Double ret = Globs.DEF_DOUBLE;
	if (this != null && size() > 0 && key != null && !key.isEmpty() && containsKey(key)) {
	    if (get(key) == null) {
		return ret;
	    }
	    if (get(key) instanceof String) {
		try {
		    ret = Double.valueOf((String) get(key));
		}
		catch (NumberFormatException e) {
		}
	    }
	    else if (get(key) instanceof Float) {
		// Going through the Float's decimal text avoids binary widening noise: 0.1f widened
		// directly is 0.10000000149011612, but via its text it is 0.1.
		ret = Double.valueOf(String.valueOf(get(key)));
	    }
	    else if (get(key) instanceof Double) {
		ret = (Double) get(key);
	    }
	    else if (get(key) instanceof Integer) {
		ret = ((Integer) get(key)).intValue() * 1.0;
	    }
	}
	return ret;
    }

    /**
     * Integer and Long values are not handled here and yield Globs.DEF_FLOAT.
     */
    public Float getFloat(String key) {
	Float ret = Globs.DEF_FLOAT;
	if (this != null && size() > 0 && key != null && !key.isEmpty() && containsKey(key)) {
	    if (get(key) == null) {
		return ret;
	    }
	    if (get(key) instanceof String) {
		try {
		    ret = Float.valueOf((String) get(key));
		}
		catch (NumberFormatException e) {
		}
	    }
	    else if (get(key) instanceof Double) {
		// A Double beyond float range, such as 1e300, parses to Infinity.
		ret = Float.valueOf(String.valueOf(get(key)));
	    }
	    else if (get(key) instanceof Float) {
		ret = (Float) get(key);
	    }
	}
	return ret;
    }

    public Boolean getBoolean(String key) {
	// The default for booleans is plain false, so a missing key and a stored false read the same.
	Boolean ret = false;
	if (this != null && size() > 0 && key != null && !key.isEmpty() && containsKey(key)) {
	    if (get(key) == null) {
		return ret;
	    }
	    if (get(key) instanceof String) {
		// Text and integers are converted by the Globs helpers.
		ret = Globs.chartobool((String) get(key));
	    }
	    else if (get(key) instanceof Integer) {
		ret = Globs.inttobool((Integer) get(key));
	    }
	    else if (get(key) instanceof Boolean) {
		ret = (Boolean) get(key);
	    }
	}
	return ret;
    }

    public Blob getBlob(String key) {
	Blob ret = null;
	if (this != null && size() > 0 && key != null && !key.isEmpty() && containsKey(key)) {
	    if (get(key) == null) {
		return ret;
	    }
	    if (get(key) instanceof Blob) {
		ret = (Blob) get(key);
	    }
	}
	return ret;
    }

    public byte[] getBytes(String key) {
	// Returns an empty array rather than null, so callers can read the length without a null
	// check.
	byte[] ret = {};
	if (this != null && size() > 0 && key != null && !key.isEmpty() && containsKey(key)) {
	    if (get(key) == null) {
		return ret;
	    }
	    if (get(key) instanceof byte[]) {
		ret = (byte[]) get(key);
	    }
	}
	return ret;
    }

    public File getFile(String key) {
	// From here on the object getters return the stored instance itself only when it has the exact
	// requested type; otherwise null.
	File ret = null;
	if (this != null && size() > 0 && key != null && !key.isEmpty() && containsKey(key)) {
	    if (get(key) == null) {
		return ret;
	    }
	    if (get(key) instanceof File) {
		ret = (File) get(key);
	    }
	}
	return ret;
    }

    public ArrayList<?> getArrayList(String key) {
	ArrayList<?> ret = null;
	if (this != null && size() > 0 && key != null && !key.isEmpty() && containsKey(key)) {
	    if (get(key) == null) {
		return ret;
	    }
	    if (get(key) instanceof ArrayList) {
		ret = (ArrayList<?>) get(key);
	    }
	}
	return ret;
    }

    public Color getColor(String key) {
	Color ret = null;
	if (this != null && size() > 0 && key != null && !key.isEmpty() && containsKey(key)) {
	    if (get(key) == null) {
		return ret;
	    }
	    if (get(key) instanceof Color) {
		ret = (Color) get(key);
	    }
	}
	return ret;
    }

    public Font getFont(String key) {
	Font ret = null;
	if (this != null && size() > 0 && key != null && !key.isEmpty() && containsKey(key)) {
	    if (get(key) == null) {
		return ret;
	    }
	    if (get(key) instanceof Font) {
		ret = (Font) get(key);
	    }
	}
	return ret;
    }

    public MyHashMapLink getMyHashMap(String key) {
	MyHashMapLink ret = null;
	if (this != null && size() > 0 && key != null && !key.isEmpty() && containsKey(key)) {
	    if (get(key) == null) {
		return ret;
	    }
	    if (get(key) instanceof MyHashMapLink) {
		ret = (MyHashMapLink) get(key);
	    }
	}
	return ret;
    }

    // put convert resultset to hashmap
    //---------------------------------
    public void putRowRS(ResultSet rs, boolean dbformat) {
	// Columns are keyed by label, so when two columns share a label the later one overwrites the
	// earlier.
	try {
	    if (rs == null) {
		return;
	    }
	    // The dbformat parameter, not the instance field, selects the date display mode for this
	    // row.
	    int mode_date = Globs.DATE_DBS;
	    if (!dbformat) {
		mode_date = Globs.DATE_VIS;
	    }

	    ResultSetMetaData rsmd = rs.getMetaData();
	    // JDBC columns are numbered from 1.
	    for (int col = 1; col <= rsmd.getColumnCount(); col++) {
		// Only the listed SQL types are stored; other types such as CHAR, DECIMAL or FLOAT get no
		// entry at all, so their getters fall back to defaults.
		if (rsmd.getColumnType(col) == Types.VARCHAR || rsmd.getColumnType(col) == Types.LONGVARCHAR) {
		    // A SQL NULL here is stored as a null value, which the getters treat like a missing
		    // key.
		    put(rsmd.getColumnLabel(col), rs.getString(col));
		}
		else if (rsmd.getColumnType(col) == Types.DATE) {
		    put(rsmd.getColumnLabel(col), Globs.convdate(mode_date, Globs.TYPE_DATE, rs.getString(col)));
		}
		else if (rsmd.getColumnType(col) == Types.TIME) {
		    put(rsmd.getColumnLabel(col), Globs.convdate(mode_date, Globs.TYPE_TIME, rs.getString(col)));
		}
		else if (rsmd.getColumnType(col) == Types.TIMESTAMP) {
		    put(rsmd.getColumnLabel(col), Globs.convdate(mode_date, Globs.TYPE_DATETIME, rs.getString(col)));
		}
		else if (rsmd.getColumnType(col) == Types.INTEGER) {
		    // For SQL NULL, getInt, getLong and getDouble return 0 and getBoolean returns false,
		    // so nulls in these columns are stored as zero or false, not as null.
		    put(rsmd.getColumnLabel(col), rs.getInt(col));
		}
		else if (rsmd.getColumnType(col) == Types.TINYINT) {
		    put(rsmd.getColumnLabel(col), rs.getInt(col));
		}
		else if (rsmd.getColumnType(col) == Types.BIGINT) {
		    put(rsmd.getColumnLabel(col), rs.getLong(col));
		}
		else if (rsmd.getColumnType(col) == Types.DOUBLE) {
		    put(rsmd.getColumnLabel(col), rs.getDouble(col));
		}
		else if (rsmd.getColumnType(col) == Types.BIT) {
		    put(rsmd.getColumnLabel(col), rs.getBoolean(col));
		}
		else if (rsmd.getColumnType(col) == Types.LONGVARBINARY) {
		    put(rsmd.getColumnLabel(col), rs.getBytes(col));
		}
	    }
	}
	catch (SQLException e) {
	    e.printStackTrace();
	}
    }

    /**
     * Same conversion as putRowRS, but the key is prefixed with the column's table name.
     */
    public void putRowTabNameRS(ResultSet rs, boolean dbformat) {
	try {
	    if (rs == null) {
		return;
	    }
	    int mode_date = Globs.DATE_DBS;
	    if (!dbformat) {
		mode_date = Globs.DATE_VIS;
	    }

	    ResultSetMetaData rsmd = rs.getMetaData();
	    for (int col = 1; col <= rsmd.getColumnCount(); col++) {
		if (rsmd.getColumnType(col) == Types.VARCHAR || rsmd.getColumnType(col) == Types.LONGVARCHAR) {
		    // Keys are "table.label", so the same label in two joined tables does not collide.
		    put(rsmd.getTableName(col) + "." + rsmd.getColumnLabel(col), rs.getString(col));
		}
		else if (rsmd.getColumnType(col) == Types.DATE) {
		    put(rsmd.getTableName(col) + "." + rsmd.getColumnLabel(col), Globs.convdate(mode_date, Globs.TYPE_DATE, rs.getString(col)));
		}
		else if (rsmd.getColumnType(col) == Types.TIME) {
		    put(rsmd.getTableName(col) + "." + rsmd.getColumnLabel(col), Globs.convdate(mode_date, Globs.TYPE_TIME, rs.getString(col)));
		}
		else if (rsmd.getColumnType(col) == Types.TIMESTAMP) {
		    put(rsmd.getTableName(col) + "." + rsmd.getColumnLabel(col), Globs.convdate(mode_date, Globs.TYPE_DATETIME, rs.getString(col)));
		}
		else if (rsmd.getColumnType(col) == Types.INTEGER) {
		    put(rsmd.getTableName(col) + "." + rsmd.getColumnLabel(col), rs.getInt(col));
		}
		else if (rsmd.getColumnType(col) == Types.TINYINT) {
		    put(rsmd.getTableName(col) + "." + rsmd.getColumnLabel(col), rs.getInt(col));
		}
		else if (rsmd.getColumnType(col) == Types.BIGINT) {
		    put(rsmd.getTableName(col) + "." + rsmd.getColumnLabel(col), rs.getLong(col));
		}
		else if (rsmd.getColumnType(col) == Types.DOUBLE) {
		    put(rsmd.getTableName(col) + "." + rsmd.getColumnLabel(col), rs.getDouble(col));
		}
		else if (rsmd.getColumnType(col) == Types.BIT) {
		    put(rsmd.getTableName(col) + "." + rsmd.getColumnLabel(col), rs.getBoolean(col));
		}
		else if (rsmd.getColumnType(col) == Types.LONGVARBINARY) {
		    put(rsmd.getTableName(col) + "." + rsmd.getColumnLabel(col), rs.getBytes(col));
		}
	    }
	}
	catch (SQLException e) {
	    e.printStackTrace();
	}
    }

    /**
     * Convert a JSON object to MyHashMapLink
     */
    public static MyHashMapLink jsonToMyHashMap(JSONObject json) {
	// Starts with an empty map so every failure path still returns a usable, empty result.
	MyHashMapLink retMap = new MyHashMapLink();
	try {
	    // The check compares by reference against the JSONObject.NULL sentinel; a plain Java null
	    // passes it, makes toHashMap fail on keys(), and is absorbed by the catch below, returning
	    // the empty map.
	    if (json != JSONObject.NULL) {
		retMap = toHashMap(json);
	    }
	}
	catch (Exception e) {
	}
	return retMap;
    }

    /**
     * Convert a JSON object to MyHashMapLink, skipping null values
     */
    public static MyHashMapLink toHashMap(JSONObject object) {
	// A JSONException stops the loop and returns whatever entries were copied so far.
	MyHashMapLink retMap = new MyHashMapLink();
	try {
	    Iterator<String> keysItr = object.keys();
	    while (keysItr.hasNext()) {
		String key = keysItr.next();
		Object value = object.get(key);
		// JSON nulls are dropped, so a key holding null reads the same as an absent key in every
		// getter.
		if (object.isNull(key)) {
		    continue;
		}
		else if (value instanceof JSONArray) {
		    // Nested arrays and objects are converted recursively, so the result contains only
		    // ArrayList and MyHashMapLink containers, never org.json types.
		    value = toArrayList((JSONArray) value);
		}
		else if (value instanceof JSONObject) {
		    value = toHashMap((JSONObject) value);
		}
		retMap.put(key, value);
	    }
	}
	catch (JSONException e) {
	}
	return retMap;
    }

    /**
     * Convert a JSON array to ArrayList<Object>
     */
    public static ArrayList<Object> toArrayList(JSONArray array) {
	// Unlike toHashMap, JSON null elements are not skipped and stay in the list as the
	// JSONObject.NULL sentinel, which keeps element positions intact.
	ArrayList<Object> list = new ArrayList<Object>();
	try {
	    for (int i = 0; i < array.length(); i++) {
		Object value = array.get(i);
		if (value instanceof JSONArray) {
		    value = toArrayList((JSONArray) value);
		}
		else if (value instanceof JSONObject) {
		    value = toHashMap((JSONObject) value);
		}
		list.add(value);
	    }
	}
	catch (JSONException e) {
	}
	return list;
    }
}
