/*
 * Reports upload progress for a multipart body. writeTo wraps the destination in a
 * ProgressOutputStream, and every write through that stream passes the running byte total to the
 * listener.
 */
package com.almelio;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

public class ProgressMultipartEntity extends MultipartEntity {

    private final ProgressListener listener;

    public interface ProgressListener {
        void onProgress(long bytes);
    }

    public static class ProgressOutputStream extends BufferedOutputStream {

        /**
         * Running total for this stream. It starts at zero because writeTo wraps the destination
         * in a new stream on every call.
         */
        private long bytesWritten;
        private final ProgressListener listener;

        public ProgressOutputStream(OutputStream os, ProgressListener listener) {
            super(os);
            this.listener = listener;
            this.bytesWritten = 0;
        }

        @Override
        public void write(int oneByte) throws IOException {
            // Writes go straight to the wrapped stream and bypass the inherited buffer, so each
            // count reflects bytes already handed on.
            this.out.write(oneByte);
            bytesWritten++;
            listener.onProgress(bytesWritten);
        }

        @Override
        public void write(byte[] buffer, int offset, int length) throws IOException {
            out.write(buffer, offset, length);
            bytesWritten += length;
            Log.d("transfereed","big "+length);
            // The listener gets the cumulative total, not the chunk size: writes of 4096 and then
            // 1000 bytes report 4096 and then 5096.
            listener.onProgress(bytesWritten);
        }
    }

    public ProgressMultipartEntity(ProgressListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        super.writeTo(new ProgressOutputStream(outstream, listener));
    }
}
