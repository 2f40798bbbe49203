/*
 * Appends the contents of an input stream to a file, starting at the file's current end. Each
 * chunk is written twice to the same region: once through a RandomAccessFile opened in "rwd" mode,
 * and once through a read-write memory map of that region.
 */
package com.cynefen.slideshow.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public class FileUtils {


    /**
     * Maps length bytes starting at the file's current end. Returns true once the whole stream is
     * written; an Exception is printed and gives false, while non-Exception Throwables are rethrown
     * after closing. The input stream is closed here only on an IOException.
     */
    public static boolean saveStreamToFile(InputStream is, File saveFile, long length) {
        byte bytes[] = new byte[2048];
        int s;
        try {
            RandomAccessFile fos = new RandomAccessFile(saveFile.getAbsolutePath(), "rwd");
            try {
                // The offset is read before mapping, because mapping a region past the end grows
                // the file to start + length.
                long start = saveFile.length();
                MappedByteBuffer mapperByteBuffer = fos.getChannel().map(FileChannel.MapMode.READ_WRITE, start, length);
                fos.seek(start);

                // The stream is read in 2048-byte chunks. If it yields more than length bytes, put
                // throws BufferOverflowException, which the Exception branch turns into false.
                while ((s = is.read(bytes)) != -1) {
                    fos.write(bytes, 0, s);
                    mapperByteBuffer.put(bytes, 0, s);
                }
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    } catch (Throwable throwable) {
                    }
                }
                try {
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            } catch (Throwable throwable) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                throw throwable;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
