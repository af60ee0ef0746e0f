/*
 * Static helpers around the reader. unzipEPub writes every zip entry under a destination folder,
 * and getPathOPF reads the OPF's folder from META-INF/container.xml. isDecompressed looks for that
 * container file under getPathePubDec plus the book's file name, so each unpacked folder is named
 * after its file. A static map passes objects between screens, and the version and preference
 * methods forward to the Kotlin Utils object.
 */
package br.com.ralrilia.reader.bakerdroid.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Helpers of the reader: unpacking an EPUB, finding its OPF, device data, and a hand-off of objects
 * between screens. Version checks and preferences go to br.com.ralrilia.reader.util.Utils.
 */
public class Utils {

    /**
     * Process-wide HashMap with no removal: a value stays until its key is set again, and getData
     * gives null for a key never set.
     */
    private static final Map<String, Object> data = new HashMap<>();

    /**
     * Keeps an object under a key until the next screen reads it with getData.
     */
    public static void setData(String key, Object value) {
        data.put(key, value);
    }

    public static Object getData(String key) {
        return data.get(key);
    }

    /**
     * Unpacks every entry of the zip into destination, creating folders as needed.
     */
    public static void unzipEPub(String zipPath, String destination) throws IOException {
        try (ZipFile zip = new ZipFile(zipPath)) {
            byte[] buffer = new byte[8192];
            // Entries are handled in zip order.
            for (ZipEntry entry : Collections.list(zip.entries())) {
                File file = new File(destination, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Creates the parent folders of file entries whose folder entry is missing or
                // comes later.
                file.getParentFile().mkdirs();
                // FileOutputStream truncates, so a second unzip overwrites existing files.
                try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(file)) {
                    int read;
                    while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
                }
            }
        }
    }

    public static void unzipBook(String zipPath, String destination) throws IOException {
        unzipEPub(zipPath, destination);
    }

    /**
     * Folder of the OPF relative to the unpacked book, read from META-INF/container.xml: "OEBPS"
     * for OEBPS/content.opf, "." when the OPF sits at the top. Null when there is no container or
     * no rootfile.
     */
    public static String getPathOPF(String unpackedPath) {
        File container = new File(unpackedPath, "META-INF/container.xml");
        if (!container.exists()) return null;
        try {
            // The default factory is not namespace-aware, so "rootfile" matches by its plain tag
            // name.
            NodeList rootfiles = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(container).getElementsByTagName("rootfile");
            if (rootfiles.getLength() == 0) return null;
            // Only the first rootfile counts.
            String fullPath = ((Element) rootfiles.item(0)).getAttribute("full-path");
            int slash = fullPath.lastIndexOf('/');
            // "OEBPS/content.opf" gives "OEBPS", "content.opf" gives ".".
            return slash < 0 ? "." : fullPath.substring(0, slash);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Folder that holds the unpacked books, ending in "/".
     */
    public static String getPathePubDec(Context context) {
        // Lives in the app's private files folder.
        return context.getFilesDir() + "/epubs/";
    }

    /**
     * File name without folder and extension: "/x/books/12.epub" gives "12".
     */
    public static String getFilename(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 leaves a name that starts with its only dot whole; "a.b.epub" gives "a.b".
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * True when the book at path has already been unpacked under getPathePubDec.
     */
    public static boolean isDecompressed(Context context, String path) {
        // Holds only when the book was unpacked into getPathePubDec plus getFilename of the same
        // path.
        return new File(getPathePubDec(context) + getFilename(path), "META-INF/container.xml").exists();
    }

    public static boolean isKikat() {
        return br.com.ralrilia.reader.util.Utils.INSTANCE.isKikat();
    }

    public static boolean isLollipopOrUpper() {
        return br.com.ralrilia.reader.util.Utils.INSTANCE.isLollipopOrUpper();
    }

    public static boolean isJelybean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static void saveToPreference(Context context, String key, String value) {
        br.com.ralrilia.reader.util.Utils.INSTANCE.saveToPreference(context, key, value);
    }

    public static void saveToPreference(Context context, String key, boolean value) {
        br.com.ralrilia.reader.util.Utils.INSTANCE.saveToPreference(context, key, value);
    }

    public static String getUdidDevice(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceShortName() {
        return Build.MODEL;
    }

    public static String getDeviceFullName() {
        // Manufacturer and model joined by one space.
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getDeviceVersionOS() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The part of the e-mail before "@": "ana.souza@x.com" gives "ana.souza".
     */
    public static String getExtractNameFromEmail(String email) {
        int at = email.indexOf('@');
        // Only the first "@" counts: "a@b@c" gives "a"; a string without "@" comes back unchanged.
        return at < 0 ? email : email.substring(0, at);
    }
}
