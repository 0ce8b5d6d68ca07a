/*
 * Gson deserializer that turns a JSON string into a NameChangeStatus by comparing it with each
 * constant's name in lower case.
 */
package com.pridevan.lpmandroid.cloud;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.pridevan.lpmandroid.cloud.User.NameChangeStatus;

import java.lang.reflect.Type;

public class ChangeNameStatusSerializer implements JsonDeserializer<NameChangeStatus> {

    @Override
    public NameChangeStatus deserialize(final JsonElement jsonElement, final Type type, final JsonDeserializationContext deserializationContext) throws JsonParseException {
        // The string is compared as it arrives, without lowering its case, so "notavailable" maps
        // to NotAvailable while "NotAvailable" or "OK" fall through to the exception.
        final String lowerStr = jsonElement.getAsString();
        NameChangeStatus status;
        if (lowerStr.equals(NameChangeStatus.Error.name().toLowerCase())) {
            status = NameChangeStatus.Error;
        } else if (lowerStr.equals(NameChangeStatus.NotAvailable.name().toLowerCase())) {
            status = NameChangeStatus.NotAvailable;
        } else if (lowerStr.equals(NameChangeStatus.Ok.name().toLowerCase())) {
            status = NameChangeStatus.Ok;
        } else {
            // An unmatched value raises the unchecked IllegalArgumentException, not the declared
            // JsonParseException.
            throw new IllegalArgumentException("Unknown enum value: " + lowerStr);
        }
        return status;
    }
}
