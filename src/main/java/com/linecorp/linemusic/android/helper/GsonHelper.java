/*
 * Converts between Java objects and JSON with Gson, building a fresh Gson instance for every call.
 * Each instance reads and writes dates with DEFAULT_DATE_TIME_FORMATTER. When reading, it also
 * registers those caller-supplied factories that hold a real Gson TypeAdapterFactory.
 */
package com.linecorp.linemusic.android.helper;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.linecorp.linemusic.android.io.http.api.ApiParam;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

/**
 * GSON을 사용하기 위한 도우미 클래스.
 */
public final class GsonHelper {

    /**
     * This is a SimpleDateFormat pattern; Z writes the offset without a colon, such as +0900.
     */
    public static final String DEFAULT_DATE_TIME_FORMATTER = "yyyy-MM-dd'T'HH:mm:ssZ";

    /**
     * 입력받은 자바 객체 클래스를 JSON 형식의 문자열로 변환한다.
     *
     * @param src      입력받은 자바 객체 클래스.
     * @param typeInfo 객체 클래스의 type 정보.
     * @return JSON 형식의 문자열.
     */
    public static String valueOf(final Object src, final TypeToken<?> typeInfo) {
        // Serialization registers no custom factories, so every type is written with Gson's
        // default handling.
        return createGson(DEFAULT_DATE_TIME_FORMATTER, null).toJson(src, typeInfo.getType());
    }

    /**
     * The return type U is unchecked: the caller's assignment decides it, and a mismatch with
     * typeInfo shows up as a ClassCastException at the call site.
     */
    public static <U> U valueOf(final String src, final TypeToken<?> typeInfo, final List<ApiParam.GsonTypeAdapterFactory> typeAdapterFactories) {
        return createGson(DEFAULT_DATE_TIME_FORMATTER, typeAdapterFactories).fromJson(src, typeInfo.getType());
    }

    public static <U> U valueOf(final InputStream src, final TypeToken<?> typeInfo, final List<ApiParam.GsonTypeAdapterFactory> typeAdapterFactories) {
        // No charset is given, so the platform default is used. The stream is not closed here; the
        // caller still owns it.
        InputStreamReader inputSteamReader = new InputStreamReader(src);
        return createGson(DEFAULT_DATE_TIME_FORMATTER, typeAdapterFactories).fromJson(inputSteamReader, typeInfo.getType());
    }

    private static Gson createGson(final String pattern, final List<ApiParam.GsonTypeAdapterFactory> typeAdapterFactories) {

        GsonBuilder builder = new GsonBuilder();
        if (!TextUtils.isEmpty(pattern)) {
            builder.setDateFormat(pattern);
        }

        // Null or empty lists register nothing, leaving only the date format configured.
        if (typeAdapterFactories != null && !typeAdapterFactories.isEmpty()) {
            for (ApiParam.GsonTypeAdapterFactory factory : typeAdapterFactories) {
                Object typeFactory = factory.typeAdapterFactory;
                // typeAdapterFactory is held as an Object; null entries or values of any other
                // type are skipped without error.
                if (!(typeFactory instanceof TypeAdapterFactory)) {
                    continue;
                }
                builder.registerTypeAdapterFactory((TypeAdapterFactory) typeFactory);
            }
        }

        return builder.create();
    }
}
