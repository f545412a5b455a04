/*
 * Two static methods that pass their argument to Fcachddk.l with 25 or 24 as the first argument
 * and cast the result to a Set of strings or a String.
 */
package com.dx.mobile.risk.core;

import com.dx.mobile.risk.a.Fcachddk;

import java.io.File;
import java.io.IOException;
import java.util.Set;
import java.util.zip.ZipException;

public final class ZipEntryNames {

    public static Set<String> readEntryNames(File file) throws ZipException, IOException {
        return (Set) Fcachddk.l(25, file);
    }
    public static String fetchValue(String name) throws IOException {
        return (String)Fcachddk.l(24, name);
    }
}
