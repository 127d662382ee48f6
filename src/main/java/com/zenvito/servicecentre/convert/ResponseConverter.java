/*
 * Retrofit converter that reads a whole response body into one String by joining its lines. Read
 * errors propagate to the caller, while a failure on close is only printed and the text already
 * read is still returned.
 */
package com.zenvito.servicecentre.convert;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import okhttp3.ResponseBody;

import retrofit2.Converter;

final class ResponseConverter implements Converter<ResponseBody, String> {
    private static final String TAG = "ResponseConverter";

    @Override
    public String convert(ResponseBody value) throws IOException {
        InputStreamReader inputStreamReader = (InputStreamReader) value.charStream();
        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();
        try {
            String line;
            br = new BufferedReader(inputStreamReader);
            while ((line = br.readLine()) != null) {
                // readLine drops the line terminators, so lines are joined with nothing between
                // them: a body "a\nb" becomes "ab".
                sb.append(line);
            }
        } catch (IOException e) {
            throw e;    // a body cut short is a failure, not a shorter answer
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }
}
