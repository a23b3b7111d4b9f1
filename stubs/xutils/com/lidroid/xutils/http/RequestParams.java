/* Stand-in for xUtils 2's RequestParams (the library isn't served): the body fields of a form post. */
package com.lidroid.xutils.http;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class RequestParams {

    /** Body fields in the order they were added; each value is a String or a File. */
    private final List<String> names = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    public void addBodyParameter(String name, String value) {
        names.add(name);
        values.add(value);
    }

    /**
     * A file part: the request is then sent as multipart/form-data.
     */
    public void addBodyParameter(String name, File file) {
        names.add(name);
        values.add(file);
    }

    /**
     * The body HttpUtils sends: application/x-www-form-urlencoded, or multipart/form-data as
     * soon as one File was added. A null text value goes as an empty field.
     */
    public RequestBody toRequestBody() {
        boolean hasFile = false;
        for (Object value : values) {
            if (value instanceof File) {
                hasFile = true;
                break;
            }
        }
        if (!hasFile) {
            FormBody.Builder form = new FormBody.Builder();
            for (int i = 0; i < names.size(); i++) {
                Object value = values.get(i);
                form.add(names.get(i), value == null ? "" : (String) value);
            }
            return form.build();
        }
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (int i = 0; i < names.size(); i++) {
            Object value = values.get(i);
            if (value instanceof File) {
                File file = (File) value;
                String type = URLConnection.guessContentTypeFromName(file.getName());
                MediaType mediaType = MediaType.parse(type != null ? type : "application/octet-stream");
                multipart.addFormDataPart(names.get(i), file.getName(), RequestBody.create(mediaType, file));
            } else {
                multipart.addFormDataPart(names.get(i), value == null ? "" : (String) value);
            }
        }
        return multipart.build();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < names.size(); i++) {
            if (i > 0) {
                sb.append('&');
            }
            Object value = values.get(i);
            sb.append(names.get(i)).append('=')
                    .append(value instanceof File ? ((File) value).getPath() : value);
        }
        return sb.toString();
    }
}
