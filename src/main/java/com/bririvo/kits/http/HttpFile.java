package com.bririvo.kits.http;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.ContentBody;

/**
 * A PNG picture to upload; a value of this type switches HttpKit's POST to multipart.
 */
public class HttpFile {
    private byte[] fileContent;

    /**
     * ctx is not used. The array is kept, not copied, so later changes to it change the upload.
     */
    public static HttpFile getInstance(byte[] data, Context ctx) {
        HttpFile file = new HttpFile();
        file.fileContent = data;
        return file;
    }

    public static HttpFile getInstance(Bitmap bmp, Context ctx) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        return getInstance(out.toByteArray(), ctx);
    }

    /** null until a picture is chosen */
    public byte[] getFileContent() {
        return fileContent;
    }

    public ContentBody getFileBody() {
        // The part name comes from the clock, so each call gives a new file name.
        return new ByteArrayBody(fileContent, ContentType.create("image/png"), System.currentTimeMillis() + ".png");
    }
}
