package com.lorrito.datalayer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class CommHelper {

    private CommHelper() {
    }

    /**
     * Copies a Serializable object graph through Java serialization. null gives null.
     */
    public static Object deepClone(Object source) throws IOException, ClassNotFoundException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bos);
        oos.writeObject(source);
        oos.close();
        ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
        try {
            return ois.readObject();
        } finally {
            ois.close();
        }
    }
}
