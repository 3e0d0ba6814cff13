/*
 * Converts between JSON text and Java objects with Jackson. parse reads a JSON object into a Map
 * of String to Object, and stringify serializes any object to a string. Both print the stack trace
 * of any failure and rethrow it to the caller.
 */
package jp.elbeza.cap.internal.misc;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.StringWriter;
import java.util.Map;

public class CapJsonUtil {
    public static Map<String, Object> parse(String json) throws Exception {
        ObjectMapper objectMapper = null;
        TypeReference<Map<String, Object>> typeRef;
        try {
            objectMapper = new ObjectMapper();
            // Accepts raw control characters, such as tabs or newlines, inside string values,
            // which strict JSON rejects.
            objectMapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS, true);
            // The anonymous subclass captures the generic type, so nested objects come back as
            // Maps and arrays as Lists.
            typeRef = new TypeReference<Map<String, Object>>() {
            };

            return objectMapper.readValue(json, typeRef);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    public static String stringify(Object obj) throws Exception {
        StringWriter stringWriter = null;
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            stringWriter = new StringWriter();

            JsonGenerator generator = objectMapper.getFactory().createGenerator(stringWriter);

            objectMapper.writeValue(generator, obj);
            // Flushing the generator pushes its buffered output into the writer before toString
            // reads it.
            generator.flush();
            stringWriter.flush();

            return stringWriter.toString();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (stringWriter != null) {
                try {
                    stringWriter.close();
                } catch (Exception ignore) {
                    ignore.printStackTrace();
                }
            }
        }
    }
}
