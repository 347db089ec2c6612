package eu.torvaza.io;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes text files (UTF-8)
 */
public class FileHelper {

    /**
     * Gets the content of a file
     *
     * @param path the file path
     * @return the content, or an empty string when the file can't be read
     */
    public static String getFileContent(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return "";
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            close(in);
        }
    }

    /**
     * Writes the content to a file, replacing what it held
     */
    public static void setFileContent(String path, String content) {
        writeFile(path, content, false);
    }

    /**
     * Adds the content to the end of a file
     */
    public static void addFileContent(String path, String content) {
        writeFile(path, content, true);
    }

    /**
     * Gets the folder of a file path
     */
    public static String getFilePath(String fileName) {
        return new File(fileName).getParent();
    }

    private static void writeFile(String path, String content, boolean append) {
        File file = new File(path);
        if (file.getParentFile() != null && !file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file, append);
            out.write((content == null ? "" : content).getBytes("UTF-8"));
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
