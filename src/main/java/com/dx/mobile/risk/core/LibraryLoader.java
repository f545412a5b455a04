/*
 * Loads a native library by name and falls back to copies taken from the app's own APK files.
 * loadNativeLibrary tries System.loadLibrary first. On a LinkageError it looks for an existing
 * file in the native library directory or through the class loader. If none exists, it builds an
 * ordered ABI list and, for each ABI, lets resolveLibraryFile extract the matching entry from the
 * base and split APKs through extractLibrary. loadFromFile loads a found file and extracts a copy
 * when a direct load fails. Extracted copies carry a hash of the entry's time, CRC and size, so an
 * unchanged entry is reused, and deleteStaleCopies removes the older ones.
 */
package com.dx.mobile.risk.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.dx.mobile.risk.decode.StringDecoder;

import dalvik.system.BaseDexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class LibraryLoader {
    /**
     * Every message, path pattern and ABI name in this class comes from this '~'-separated field
     * through StringDecoder.decodeString.
     */
    private static final String encodedPaths = "bGli~JXMhL2xpYi9hcm02NC12OGEvbGliJXMuc28=~LnNv~RFhSaXNr~ZmFpbCB0byBleHRyYWN0IG00~YXJtZWFiaQ==~Y29udGV4dCBpcyBudWxs~bGliJXMuc28=~eDg2XzY0~ZmFpbCBsb2FkIA==~YXJtZWFiaS12N2E=~L3Byb2Mvc2VsZi9leGU=~Xw==~bTI=~bTQ=~VVRGLTg=~dG1wX3Jpc2s=~IS8=~SDE2OTgyMDc4NTk2NzctOTEyNzY2MzgwMDIzNjg1ODE0Nw==~Lw==~JXNISEhIJTA4eCUwOHglMDh4~cg==~Z2V0IG1hY2hpbmUgYWJpIGVycm9yLCB0cnkgYXJt~Y29kZV9jYWNoZS9saWJfcmlza18lc18lcy9saWIlc18lMDh4LnNv~eDg2~bGliL2FybTY0LXY4YS9saWIlcy5zbw==~bGliTmFtZSBpcyBub3QgdmFsaWRhdGUg~bGliLyVzL2xpYiVzLnNv~YXJtNjQtdjhh~";


    public static void loadNativeLibrary(final Context context, final String name ) throws LinkageError {
        File file;
        // Every fallback below calls getApplicationInfo, so a null context is rejected up front. A
        // null name would throw NullPointerException at the contains check that follows.
        if (context == null ) {
            throw new UnsatisfiedLinkError(StringDecoder.decodeString(encodedPaths, 72^"com/dx/mobile/risk/a/b".length()).toString());
        } else if (name.contains(StringDecoder.decodeString(encodedPaths, 269^"com/dx/mobile/risk/a/b".length()).toString())) {
            throw new UnsatisfiedLinkError(StringDecoder.decodeString(encodedPaths, 468^"com/dx/mobile/risk/a/b".length()).toString() + name);
        } else {
            try {
                // On success it returns at once and none of the fallbacks run. Only the
                // LinkageError from this call is kept and rethrown at the end.
                System.loadLibrary(name);
                return;
            } catch (LinkageError err) {
                // The first candidate is in nativeLibraryDir, with the file name built by
                // formatting name into a decoded pattern.
                file = new File(context.getApplicationInfo().nativeLibraryDir,
                        String.format(StringDecoder.decodeString(encodedPaths, 101^"com/dx/mobile/risk/a/b".length()).toString(), new Object[]{name}));
                if (!file.exists()) {
                    try {
                        // If the class loader is not a BaseDexClassLoader, the ClassCastException
                        // is swallowed and the nativeLibraryDir candidate stays. A returned path
                        // that contains a decoded substring is ignored.
                        String path = ((BaseDexClassLoader) LibraryLoader.class.getClassLoader()).findLibrary(name);
                        if (path != null && !path.contains(StringDecoder.decodeString(encodedPaths, 243^"com/dx/mobile/risk/a/b".length()).toString())) {
                            file = new File(path);
                        }
                    } catch (Exception e) {
                    }
                }
                // When a file exists, it is the only one tried. If it fails to load, control goes
                // straight to the final rethrow and the ABI extraction branch is skipped.
                if (file.exists()) {
                    try {
                        loadFromFile(context, name, file, null);
                        return;
                    } catch (LinkageError e) {
                    }
                } else {
                    // The order of candidates is the ABI read from the process executable, or a
                    // decoded default when detection throws or returns null, followed by each ABI
                    // the device reports. addUniqueAbi drops repeats.
                    ArrayList<String> abiList = new ArrayList<>();
                    String abi = null;
                    try {
                        abi = detectLibraryAbi();
                    } catch (Exception e2) {
                    }
                    if (abi == null) {
                        Log.e(StringDecoder.decodeString(encodedPaths, 57^"com/dx/mobile/risk/a/b".length()).toString(), StringDecoder.decodeString(encodedPaths, 296^"com/dx/mobile/risk/a/b".length()).toString());
                        abi = StringDecoder.decodeString(encodedPaths, 140^"com/dx/mobile/risk/a/b".length()).toString();
                    }
                    addUniqueAbi(abiList, abi);
                    String[] supportedAbis = getSupportedAbis();
                    int abiCount = supportedAbis.length;
                    for (int i = 0; i < abiCount; i++) {
                        addUniqueAbi(abiList, supportedAbis[i]);
                    }
                    // Try each candidate ABI until one copy loads
                    Iterator<String> it = abiList.iterator();
                    while (it.hasNext()) {
                        String abiEntry = it.next();
                        try {
                            file = resolveLibraryFile(context, name, abiEntry);
                            if (file != null && file.exists()) {
                                try {
                                    loadFromFile(context, name, file, abiEntry);
                                    return;
                                } catch (LinkageError e3) {
                                }
                            }
                        } catch (Exception e5) {
                            Log.e(StringDecoder.decodeString(encodedPaths, 57^"com/dx/mobile/risk/a/b".length()).toString(), StringDecoder.decodeString(encodedPaths, 159^"com/dx/mobile/risk/a/b".length()).toString(), e5);
                        }
                    }
                }
                // Rethrows the original System.loadLibrary error, so the caller sees it rather
                // than any fallback failure.
                throw err;
            }
        }
    }

    /**
     * Searches the base APK first and then, on API 21 and later, each split APK in order. The
     * entry name is formatted from abiEntry and name, and the copy goes under dataDir. Returns
     * null when no APK has that entry.
     */
    public static File resolveLibraryFile(Context context, String name, String abiEntry)throws IOException {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        String dataDir = applicationInfo.dataDir;
        ArrayList<File> apkFiles = new ArrayList<>();
        apkFiles.add(new File(applicationInfo.sourceDir));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String[] splitFiles = applicationInfo.splitSourceDirs;
            if (splitFiles != null) {
                for (String split : splitFiles) {
                    apkFiles.add(new File(split));
                }
            }
        }
        return extractLibrary(apkFiles, String.format(StringDecoder.decodeString(encodedPaths, 501^"com/dx/mobile/risk/a/b".length()).toString(), new Object[]{abiEntry, name}), new File(dataDir), StringDecoder.decodeString(encodedPaths, 211^"com/dx/mobile/risk/a/b".length()).toString(), abiEntry, name);
    }

    /**
     * On API 23 and later it first loads through a path built from file and name. If that fails,
     * it extracts a copy into app data and loads that. A failed extraction is logged; it, a missing
     * copy and a LinkageError from the copy's System.load all reach the caller as LinkageErrors.
     */
    public static void loadFromFile(Context context, String name, File file, String abiEntry)throws LinkageError {
        File tmpSoFile;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                System.load(String.format(StringDecoder.decodeString(encodedPaths, 19^"com/dx/mobile/risk/a/b".length()).toString(), new Object[]{file.getAbsolutePath(), name}));
                return;
            } catch (LinkageError e) {
            }
        }
        try {
            tmpSoFile = extractFromFile(context, file, name, abiEntry);
            if (tmpSoFile == null) {
                // UnsatisfiedLinkError is an Error, not an Exception, so the catch below does not
                // take it. The same holds for a LinkageError from System.load, so both reach the
                // caller unlogged.
                throw new UnsatisfiedLinkError(name);
            }
            System.load(tmpSoFile.getAbsolutePath());
        } catch (Exception e2) {
            Log.w(StringDecoder.decodeString(encodedPaths, 57^"com/dx/mobile/risk/a/b".length()).toString(), StringDecoder.decodeString(encodedPaths, 46^"com/dx/mobile/risk/a/b".length()).toString(), e2);
            throw (UnsatisfiedLinkError) new UnsatisfiedLinkError(name).initCause(e2);
        }
    }

    /**
     * Treats file itself as the archive. abiEntry fills the ABI part of the output name.
     */
    public static File extractFromFile(Context context, File file, String name, String abiEntry) throws IOException {
        String dataDir = context.getApplicationInfo().dataDir;
        // The entry name inside the archive is formatted from name alone.
        return extractLibrary(Arrays.asList(new File[]{file}), String.format(StringDecoder.decodeString(encodedPaths, 439^"com/dx/mobile/risk/a/b".length()).toString(), new Object[]{name}), new File(dataDir), StringDecoder.decodeString(encodedPaths, 220^"com/dx/mobile/risk/a/b".length()).toString(), abiEntry, name);
    }



    /**
     * Adds entryAbi unless it is already listed, after first swapping one decoded ABI name for
     * another. Whenever the resulting name is that replacement, the swapped-out name is appended
     * right after it. For example, with names A mapping to B, either A or B gives [B, A], and a
     * later A maps to B and is skipped, so neither name appears twice.
     */
    public static void addUniqueAbi(List<String> abiList, String entryAbi) {
        String storage = StringDecoder.decodeString(encodedPaths, 71^"com/dx/mobile/risk/a/b".length()).toString();

        String abi = entryAbi;
        if (entryAbi.equals(storage)) {
            abi = StringDecoder.decodeString(encodedPaths, 140^"com/dx/mobile/risk/a/b".length()).toString();
        }
        if (!abiList.contains(abi)) {
            abiList.add(abi);
            if (abi.equals(StringDecoder.decodeString(encodedPaths, 140^"com/dx/mobile/risk/a/b".length()).toString())) {
                abiList.add(StringDecoder.decodeString(encodedPaths, 71^"com/dx/mobile/risk/a/b".length()).toString());
            }
        }

    }

    /**
     * Opens each APK in list order as a zip, skips those without entryName and returns the copy
     * from the first that has it. Returns null if none does. The finally block closes each ZipFile
     * on continue, return or exception.
     */
    public static File extractLibrary(List<File> sourceApks, String entryName, File destDir,
                                      String prefix, String abiEntry, String libName) throws IOException {
        for (File apk : sourceApks) {
            ZipFile zip = new ZipFile(apk);
            try {
                ZipEntry ze = zip.getEntry(entryName);
                if (ze == null) {
                    continue;
                }

                String sig = String.format(StringDecoder.decodeString(encodedPaths, 310^"com/dx/mobile/risk/a/b".length()).toString(), StringDecoder.decodeString(encodedPaths, 252^"com/dx/mobile/risk/a/b".length()).toString(), ze.getTime(), ze.getCrc(), ze.getSize());
                // MurmurHash2 of the entry's time, CRC and size; tags the extracted copy
                int seen = 666;
                try {
                    byte[] data = sig.getBytes(StringDecoder.decodeString(encodedPaths, 217^"com/dx/mobile/risk/a/b".length()).toString());
                    int n = data.length;
                    // 1540483477 is the MurmurHash2 multiplier and 0x9747b28c the seed, mixed with
                    // the byte count n.
                    int h = 0x9747b28c ^ n;
                    // Whole 4-byte blocks, read little-endian. The n > 3 guard means inputs
                    // shorter than four bytes go straight to the tail.
                    int len4 = n > 3 ? n / 4 : 0;
                    int i = 0;
                    int j = 0;
                    while (j < len4) {
                        int dwt = (((data[i + 0] & 255) << 0) | ((data[i + 1] & 255) << 8) | ((data[i + 2] & 255) << 16) | ((data[i + 3] & 255) << 24)) * 1540483477;
                        j += 1;
                        h = (h * 1540483477) ^ ((dwt ^ (dwt >>> 24)) * 1540483477);
                        i += 4;
                    }
                    // Leftover bytes start at n & -4. For example, n = 27 gives 6 blocks covering
                    // bytes 0 to 23 and a tail of bytes 24 to 26 under case 3.
                    switch (n % 4) {
                        case 1:
                            h = (h ^ (data[n & -4] & 255)) * 1540483477;
                            break;
                        case 2:
                            h = ((h ^ ((data[(n & -4) + 1] & 255) << 8)) ^ (data[n & -4] & 255)) * 1540483477;
                            break;
                        case 3:
                            h = (h ^ ((data[(n & -4) + 2] & 255) << 16)) ^ ((data[(n & -4) + 1] & 255) << 8);
                            h = (h ^ (data[n & -4] & 255)) * 1540483477;
                            break;
                    }

                    // Final mix, h ^= h >>> 13, then multiply, then x ^ (x >>> 15); >>> binds
                    // tighter than ^.
                    seen = ((h ^ (h >>> 13)) * 1540483477) ^ ((h ^ (h >>> 13)) * 1540483477) >>> 15;
                } catch (UnsupportedEncodingException e) {
                }

                File out = new File(destDir, String.format(StringDecoder.decodeString(encodedPaths, 369^"com/dx/mobile/risk/a/b".length()).toString(), new Object[] {prefix, abiEntry, libName, Integer.valueOf(seen)}));
                // The hash changes whenever the entry's time, CRC or size changes, so a rebuilt
                // APK yields a new name and a fresh copy. An unchanged entry returns the existing
                // file without copying.
                if (out.exists()) {
                    return out;
                }

                out.getParentFile().mkdirs();
                File created = File.createTempFile(StringDecoder.decodeString(encodedPaths, 206^"com/dx/mobile/risk/a/b".length()).toString(), StringDecoder.decodeString(encodedPaths, 60^"com/dx/mobile/risk/a/b".length()).toString(), out.getParentFile());
                InputStream input = zip.getInputStream(ze);
                try {
                    FileOutputStream output = new FileOutputStream(created);
                    try {
                        byte[] buffer = new byte[4096];
                        while (true) {
                            int read = input.read(buffer);
                            // read returns -1 at end of stream. A 0 would also end the copy.
                            if (read <= 0) {
                                break;
                            }
                            output.write(buffer, 0, read);
                        }
                    } finally {
                        output.close();
                    }
                } finally {
                    input.close();
                }

                created.renameTo(out);
                try {
                    // Runs after the new copy has its final name. A failure here is ignored, since
                    // the returned copy is still usable.
                    deleteStaleCopies(out.getParentFile(), libName, out.getName());
                } catch (Exception ex) {
                }
                return out;
            } finally {
                zip.close();
            }
        }
        return null;
    }

    /**
     * Deletes regular files in directory whose names start with a decoded prefix plus libraryName
     * plus a decoded separator and end with the decoded extension, except currentName. listFiles
     * returns null for a non-directory or an I/O error, and then nothing is deleted.
     */
    public static void deleteStaleCopies(File directory, String libraryName, String currentName) throws IOException {
        String prefix = StringDecoder.decodeString(encodedPaths, 22^"com/dx/mobile/risk/a/b".length()).toString() + libraryName + StringDecoder.decodeString(encodedPaths, 214^"com/dx/mobile/risk/a/b".length()).toString();
        File[] contents = directory.listFiles();
        if (contents != null) {
            for (File file : contents) {
                if (file.isFile()) {
                    String fileName = file.getName();
                    if (!fileName.equals(currentName) && fileName.endsWith(StringDecoder.decodeString(encodedPaths, 60^"com/dx/mobile/risk/a/b".length()).toString()) && fileName.startsWith(prefix)) {
                        file.delete();
                    }
                }
            }
        }
    }

    // Maps the ELF machine byte at offset 18 to an ABI name
    public static String detectLibraryAbi() throws IOException {
        // Byte 18 is the low byte of the ELF e_machine field, which is little-endian on these
        // targets. 3, 40, 62 and 183 are the x86, ARM, x86-64 and AArch64 codes. Any other value,
        // including -1 at end of file, gives null.
        File procExe = new File(StringDecoder.decodeString(encodedPaths, 189^"com/dx/mobile/risk/a/b".length()).toString());
        RandomAccessFile raf = new RandomAccessFile(procExe, StringDecoder.decodeString(encodedPaths, 303^"com/dx/mobile/risk/a/b".length()).toString());
        raf.seek(18);
        int id = raf.read();
        raf.close();

        switch (id) {
            case 3:
                return StringDecoder.decodeString(encodedPaths, 394^"com/dx/mobile/risk/a/b".length()).toString();
            case 40:
                return StringDecoder.decodeString(encodedPaths, 140^"com/dx/mobile/risk/a/b".length()).toString();
            case 62:
                return StringDecoder.decodeString(encodedPaths, 150^"com/dx/mobile/risk/a/b".length()).toString();
            case 183:
                return StringDecoder.decodeString(encodedPaths, 494^"com/dx/mobile/risk/a/b".length()).toString();
            default:
                return null;
        }
    }

    /**
     * On API 21 and later it returns SUPPORTED_ABIS when that array is non-empty. Otherwise it
     * returns CPU_ABI, followed by CPU_ABI2 when that is not empty.
     */
    public static String[] getSupportedAbis() {
        String[] supportedAbis;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && (supportedAbis = Build.SUPPORTED_ABIS).length > 0) {
            return supportedAbis;
        }
        if (TextUtils.isEmpty(Build.CPU_ABI2)) {
            return new String[]{Build.CPU_ABI};
        }
        return new String[]{Build.CPU_ABI, Build.CPU_ABI2};
    }

}
