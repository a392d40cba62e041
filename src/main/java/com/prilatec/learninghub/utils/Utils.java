/*
 * Static helpers used across the app: hex and MAC formatting, tinted drawables and composited
 * icons, dp conversion, network address and connectivity queries, storage permission requests,
 * MIME lookup, HTML-to-text, email validation and reading a file as text. The class keeps no state
 * of its own. isConnected writes its result into ConnectivityReceiver's status, and getLabelMap
 * reads a JSON map stored in shared preferences under "label_map".
 */
package com.prilatec.learninghub.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Patterns;
import android.webkit.MimeTypeMap;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.prilatec.learninghub.R;
import com.prilatec.learninghub.broadcastreceivers.ConnectivityReceiver;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.jsoup.Jsoup;

@SuppressWarnings({"unused", "ResultOfMethodCallIgnored"})
public class Utils {

    // Masks each byte with 255 to get 0–255, pads values below 16 with a leading zero and
    // uppercases the digits. For example, {0x0A, (byte) 0xFF} becomes "0AFF", and an empty array
    // gives "".
    public static String bytesToHex(byte[] bytes) {
        StringBuilder stringBuilder = new StringBuilder();
        for (byte b : bytes) {
            int i = b & 255;
            if (i < 16) {
                stringBuilder.append("0");
            }
            stringBuilder.append(Integer.toHexString(i).toUpperCase());
        }
        return stringBuilder.toString();
    }

    // mutate gives this drawable its own state, so the tint does not spread to other drawables
    // loaded from the same resource.
    public static Drawable changeColorDrawable(Context context, int color) {
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.rounded_white_bg);
        drawable.mutate().setTint(color);
        return drawable;
    }

    // Collects each storage permission not yet granted and requests them together with request
    // code 1. It returns false when a request was made and true only when both read and write are
    // already granted. The context is cast to Activity, so it must be one. MANAGE_EXTERNAL_STORAGE
    // is added under the same condition as read.
    @RequiresApi(api = Build.VERSION_CODES.R)
    public static boolean checkPermissionForStorage(Context context) {
        int writeExternalStorage = ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readExternalStorage = ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        ArrayList arrayList = new ArrayList();
        if (writeExternalStorage != PackageManager.PERMISSION_GRANTED) {
            arrayList.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (readExternalStorage != PackageManager.PERMISSION_GRANTED) {
            arrayList.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (readExternalStorage != PackageManager.PERMISSION_GRANTED) {
            arrayList.add(android.Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        }
        System.out.println("permissionlists uis " + arrayList.size());
        if (!arrayList.isEmpty()) {
            // The user's answer arrives later in the Activity's onRequestPermissionsResult, so
            // this false means "asked", not "denied".
            ActivityCompat.requestPermissions((Activity) context, (String[]) arrayList.toArray(new String[arrayList.size()]), 1);
            return false;
        }
        return true;
    }

    // SRC_IN keeps the background's alpha shape but fills it with the given colour. The icon is
    // then drawn unscaled at the top-left corner, and the result takes the background's size and
    // config.
    public static Drawable createIcon(Context context, int drawableResourceId, int color) {

        Bitmap backgroundBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.link_bg);
        Bitmap iconBitmap = BitmapFactory.decodeResource(context.getResources(), drawableResourceId);

        Bitmap overlayedBitmap = Bitmap.createBitmap(backgroundBitmap.getWidth(), backgroundBitmap.getHeight(), backgroundBitmap.getConfig());
        Canvas canvas = new Canvas(overlayedBitmap);
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(backgroundBitmap, 0, 0, paint);
        canvas.drawBitmap(iconBitmap, 0, 0, null);
        return new BitmapDrawable(context.getResources(), overlayedBitmap);
    }

    // Integer division centres the icon: a 100-pixel-wide background and a dim of 60 give a left
    // offset of (100 - 60) / 2 = 20. If dim exceeds the background, the offset goes negative and
    // the icon is cropped on both sides.
    public static Drawable createIcon(Context context, int drawableResourceId, int backgroundColor, int dim) {
        Bitmap backgroundBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.link_bg);
        Bitmap iconBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), drawableResourceId), dim, dim, true);// Icon scaled to dim x dim

        // Tint the background and draw the icon centered on top of it.
        Bitmap overlayedBitmap = Bitmap.createBitmap(backgroundBitmap.getWidth(), backgroundBitmap.getHeight(), backgroundBitmap.getConfig());
        Canvas canvas = new Canvas(overlayedBitmap);
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(backgroundColor, PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(backgroundBitmap, 0, 0, paint);
        canvas.drawBitmap(iconBitmap, (canvas.getWidth() - iconBitmap.getWidth()) / 2, (canvas.getHeight() - iconBitmap.getHeight()) / 2, null);
        return new BitmapDrawable(context.getResources(), overlayedBitmap);
    }


    // Multiplies by the display density and rounds to nearest: 10 dp at density 2.75 gives 27.5,
    // which rounds to 28.
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    // Returns the first non-loopback address of the requested family, in interface enumeration
    // order. It returns "" when nothing matches or enumeration throws.
    public static String getIPAddress(boolean useIPv4) {
        try {
            Iterator interfaces = Collections.list(NetworkInterface.getNetworkInterfaces()).iterator();
            while (interfaces.hasNext()) {
                Iterator addresses = Collections.list(((NetworkInterface) interfaces.next()).getInetAddresses()).iterator();
                while (addresses.hasNext()) {
                    InetAddress inetAddress = (InetAddress) addresses.next();
                    if (!inetAddress.isLoopbackAddress()) {
                        String hostAddress = inetAddress.getHostAddress();
                        // Only IPv6 text forms contain a colon, so an address without one is
                        // treated as IPv4.
                        boolean isIPv4 = hostAddress.indexOf(58) < 0;
                        if (useIPv4) {
                            if (isIPv4) {
                                return hostAddress;
                            }
                        } else if (!isIPv4) {
                            // Strip the IPv6 zone suffix ("%...")
                            int indexOf = hostAddress.indexOf(37);
                            // For example, "fe80::1%wlan0" becomes "FE80::1".
                            return indexOf < 0 ? hostAddress.toUpperCase() : hostAddress.substring(0, indexOf).toUpperCase();
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    // Returns a new empty map when nothing is stored or when reading or parsing throws. Otherwise
    // it returns whatever Gson builds from the stored JSON.
    public static HashMap<String, String> getLabelMap(Context context) {
        try {
            // The anonymous subclass keeps the generic HashMap<String, String> type at runtime,
            // which Gson needs in order to produce string values.
            Type type = new TypeToken<HashMap<String, String>>() {
            }.getType();
            String string = SharedPreferenceUtil.Companion.readString("label_map");
            if (TextUtils.isEmpty(string)) {
                return new HashMap<>();
            }
            return new Gson().fromJson(string, type);
        } catch (Exception e) {
            e.printStackTrace();
            return new HashMap<>();
        }
    }

    // A null name selects the first interface enumerated; otherwise names match
    // case-insensitively. The result is "" when no interface matches, the chosen one has no
    // hardware address, or enumeration throws.
    public static String getMACAddress(String str) {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (str == null || networkInterface.getName().equalsIgnoreCase(str)) {
                    byte[] hardwareAddress = networkInterface.getHardwareAddress();
                    if (hardwareAddress == null) {
                        return "";
                    }
                    StringBuilder stringBuilder = new StringBuilder();
                    for (byte b : hardwareAddress) {
                        // Formats each byte as two uppercase hex digits plus a colon, so (byte)
                        // 0xAA gives "AA:".
                        stringBuilder.append(String.format("%02X:", Byte.valueOf(b)));
                    }
                    // Drops the trailing colon. An empty hardware address leaves "" unchanged.
                    if (stringBuilder.length() > 0) {
                        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                    }
                    return stringBuilder.toString();
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    // Strips spaces before extracting the extension, so "my file.PDF" is read as "myfile.PDF" and
    // looked up as "pdf". A missing extension gives "", and an unknown one gives the lookup's
    // result, which may be null.
    public static String getMimeType(String str) {
        String fileExtensionFromUrl = MimeTypeMap.getFileExtensionFromUrl(str.replace(" ", ""));
        if (fileExtensionFromUrl.isEmpty()) {
            return "";
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtensionFromUrl.toLowerCase());
    }

    // A null string throws inside the try, and that exception is caught, so null input returns
    // null.
    public static byte[] getUTF8Bytes(String str) {
        try {
            return str.getBytes(StandardCharsets.UTF_8);
        } catch (Exception ignored) {
            return null;
        }
    }

    // The video id is appended as given, without encoding.
    public static String getYoutubeThumbnailMq(String str) {
        return "http://img.youtube.com/vi/" + str + "/mqdefault.jpg";
    }

    // Returns true without checking the device version.
    public static boolean hasJellyBean() {
        return true;
    }

    public static boolean hasLollipop() {
        return true;
    }

    // Parses the string as an HTML document and returns its text content with tags removed and
    // whitespace collapsed.
    public static String html2text(String str) {
        return Jsoup.parse(str).text();
    }

    // Stores the active network state in ConnectivityReceiver and returns the value read back, so
    // every call refreshes the receiver's status. An exception before that update returns false
    // and leaves the status untouched.
    public static boolean isConnected(Context context) {
        try {
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            boolean connected = activeNetworkInfo != null && activeNetworkInfo.isConnected();
            ConnectivityReceiver.setStatus(connected);
            return ConnectivityReceiver.getStatus();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // Performs the same test as isConnected, but leaves ConnectivityReceiver alone and lets
    // exceptions propagate.
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
            return false;
        }
        return true;
    }

    public static boolean isValidEmail(CharSequence charSequence) {
        // Null or empty input is rejected before the platform email pattern runs.
        if (TextUtils.isEmpty(charSequence) || !Patterns.EMAIL_ADDRESS.matcher(charSequence).matches()) {
            return false;
        }
        return true;
    }

    // Reads the whole file in 1 KB chunks. When a UTF-8 byte order mark was found and dropped, the
    // bytes are decoded as UTF-8; otherwise they are decoded with the platform default charset. An
    // empty file gives "".
    public static String loadFileAsString(String str) throws IOException {
        boolean bomFound;
        BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(str), 1024);
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(1024);
            byte[] buffer = new byte[1024];
            int i = 0;
            boolean hasBom = false;
            while (true) {
                int read = bufferedInputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                // Skip a UTF-8 byte order mark at the start of the file
                if (i != 0 || buffer[0] != -17 || buffer[1] != -69 || buffer[2] != -65) {
                    bomFound = hasBom;
                    byteArrayOutputStream.write(buffer, 0, read);
                } else {
                    byteArrayOutputStream.write(buffer, 3, read - 3);
                    bomFound = true;
                }
                i += read;
                // Later chunks go through the first branch, which copies the current flag, so a
                // mark seen once keeps UTF-8 decoding for the rest of the file.
                hasBom = bomFound;
            }
            if (hasBom) {
                String utf8Text = new String(byteArrayOutputStream.toByteArray(), StandardCharsets.UTF_8);
                try {
                    bufferedInputStream.close();
                } catch (Exception ignored) {
                }
                return utf8Text;
            }
            String text = new String(byteArrayOutputStream.toByteArray());
            try {
                bufferedInputStream.close();
            } catch (Exception ignored) {
            }
            return text;
        } catch (Throwable throwable) {
            try {
                bufferedInputStream.close();
            } catch (Exception ignored) {
            }
            throw throwable;
        }

    }

}
