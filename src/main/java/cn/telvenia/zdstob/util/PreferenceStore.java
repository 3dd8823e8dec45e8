/*
 * Static access to one SharedPreferences file named "sdk", opened in private mode through
 * MyApplication's application context, so MyApplication.getInstance() must be set before any call.
 * Primitive setters write with commit(). Objects go through Java serialization, then Base64
 * encoding, and are stored as strings; loadObject reverses this. All keys share one namespace, so
 * putObject and putString on the same key overwrite each other, and getString on an object key
 * returns the Base64 text. getToken and getExpiresIn read the fixed keys "token" and "EXPIRES_IN".
 */
package cn.telvenia.zdstob.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.telvenia.zdstob.MyApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class PreferenceStore {

    /**
     * val must be Serializable: otherwise writeObject throws NotSerializableException, an
     * IOException. saveObject catches it and writes nothing, and this method ignores its false
     * result.
     */
    public static <T> void putObject(String key, T val){
        saveObject(MyApplication.getInstance().getApplicationContext(), key, val);
    }

    public static void putInt(String key, int val){
        SharedPreferences mSharedPreferences = MyApplication.getInstance().getApplicationContext().getSharedPreferences("sdk", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(key, val);
        // commit() writes to disk on the calling thread and blocks until the write finishes; its
        // boolean result is ignored.
        editor.commit();
    }

    /**
     * T is inferred from the caller and the cast inside loadObject is erased, so a stored object
     * of another type fails with ClassCastException at the caller's assignment, not here.
     */
    public static <T> T getObject(String key){
        return loadObject(MyApplication.getInstance().getApplicationContext(), key);
    }

    public static String getString(String key){
        SharedPreferences sp = MyApplication.getInstance().getApplicationContext().getSharedPreferences("sdk", Context.MODE_PRIVATE);
        // A missing key gives "" rather than null.
        return sp.getString(key,"");
    }


    private static <T>  boolean saveObject(Context context, String key, T object) {
        try {
            SharedPreferences sp = context.getSharedPreferences("sdk", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // 若存储的是null，则直接放空字符串
            if (object == null) {
                // Null is stored as an empty string. loadObject treats an empty string as absent,
                // so null reads back as null.
                editor.putString(key, "");
                editor.commit();
                return true;
            }

            // 将对象放到OutputStream中
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(object);

            // 将对象转换成byte数组，并将其进行base64编码
            String objectStr = new String(android.util.Base64.encode(baos.toByteArray(), android.util.Base64.DEFAULT));
            // 将编码后的字符串写入 SharedPreferences
            editor.putString(key, objectStr);
            editor.commit();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void putLong(String key,long val){
        SharedPreferences mSharedPreferences = MyApplication.getInstance().getApplicationContext().getSharedPreferences("sdk", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putLong(key,val);
        editor.commit();
    }

    public static long getLong(String key){
        // A key that was never stored reads as 0.
        return getLongValue(key,0);
    }

    public static String getToken(){
        return getString("token");
    }

    private static <T> T  loadObject(Context context, String key) {
        try {
            SharedPreferences sp = context.getSharedPreferences("sdk", Context.MODE_PRIVATE);
            // A missing key and a stored null both read as "", so both return null.
            String encoded = sp.getString(key, "");
            // 读取字节

            if (encoded.length()==0){
                return null;
            }
            else {
                byte[] base64 = android.util.Base64.decode(encoded, android.util.Base64.DEFAULT);

                // 封装到字节流
                ByteArrayInputStream bais = new ByteArrayInputStream(base64);
                // 再次封装
                ObjectInputStream bis = new ObjectInputStream(bais);
                // 读取对象
                @SuppressWarnings("unchecked")
                T value = (T)bis.readObject();
                return value;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void putString(String key,String val){
        SharedPreferences mSharedPreferences = MyApplication.getInstance().getApplicationContext().getSharedPreferences("sdk", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(key,val);
        editor.commit();
    }
    public static void putBoolean(String key,boolean val){
        SharedPreferences mSharedPreferences = MyApplication.getInstance().getApplicationContext().getSharedPreferences("sdk", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(key,val);
        editor.commit();
    }

    public static int getInt(String key,int def){
        // def is returned only when the key is absent; a key stored with another type makes
        // SharedPreferences throw ClassCastException.
        return  MyApplication.getInstance().getApplicationContext().getSharedPreferences("sdk", Context.MODE_PRIVATE).getInt(key,def);
    }

    public static long getLongValue(String key, long defaultValue){
        return  MyApplication.getInstance().getApplicationContext().getSharedPreferences("sdk", Context.MODE_PRIVATE).getLong(key,defaultValue);
    }

    public static boolean getBoolean(String key){
        // A missing key reads as false.
        return  MyApplication.getInstance().getApplicationContext().getSharedPreferences("sdk", Context.MODE_PRIVATE).getBoolean(key,false);
    }

    public static long getExpiresIn(){
        // Gives 0 when no expiry has been stored.
        return getLong("EXPIRES_IN");
    }



}
