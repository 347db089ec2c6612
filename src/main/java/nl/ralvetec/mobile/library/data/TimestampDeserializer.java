/*
 * Converts Gson JSON values holding whole seconds into SQL Timestamps, which count milliseconds.
 */
package nl.ralvetec.mobile.library.data;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.sql.Timestamp;

public class TimestampDeserializer implements JsonDeserializer<Timestamp> {

	@Override
	public Timestamp deserialize(JsonElement jsonElement, Type typeOF, JsonDeserializationContext context) throws JsonParseException {
		// A value such as "1500" becomes 1,500,000 ms; a non-numeric value throws
		// NumberFormatException.
		long time = Long.parseLong(jsonElement.getAsString());
		return new Timestamp(time * 1000 );
	}

}
