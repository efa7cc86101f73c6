/*
 * Reads and writes app-private files through MyApplication's context, so every method needs the
 * application created first. Bitmaps are written as lossless PNG and read back through
 * BitmapFactory; other objects pass through ObjectOutputStream and return cast to the requested
 * type. Each write replaces the whole file, and every read failure becomes null.
 */
package com.obvonor.obvonor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obvonor.obvonor.MyApplication;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * Files in the app's private storage: bitmaps as PNG, other objects through Java serialization.
 * Save failures are only printed.
 */
public class FileUtils {

    public static void saveBitmap(String fileName, Bitmap bitmap) {
        try (OutputStream out = MyApplication.getContext().openFileOutput(fileName, Context.MODE_PRIVATE)) {
            // The quality of 100 has no effect for PNG, which is lossless; try-with-resources
            // closes the stream once compress returns.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null when the file is absent or not an image.
     */
    public static Bitmap getBitmap(String fileName) {
        return BitmapFactory.decodeFile(MyApplication.getContext().getFileStreamPath(fileName).getPath());
    }

    public static void saveObject(String fileName, Object object) {
        try (ObjectOutputStream out = new ObjectOutputStream(
                MyApplication.getContext().openFileOutput(fileName, Context.MODE_PRIVATE))) {
            // The object and everything it references must be Serializable; otherwise writeObject
            // throws NotSerializableException, an IOException caught below, and getObject then
            // returns null for that file.
            out.writeObject(object);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null when the file is absent, unreadable or holds another type.
     */
    public static Object getObject(String fileName, Class<?> type) {
        try (ObjectInputStream in = new ObjectInputStream(MyApplication.getContext().openFileInput(fileName))) {
            // type.cast turns a wrong stored type into ClassCastException, which the catch folds
            // into null; a stored null also comes back as null.
            return type.cast(in.readObject());
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            return null;
        }
    }

    public static void deleteFile(String fileName) {
        MyApplication.getContext().deleteFile(fileName);
    }
}
