/*
 * Bootstraps a risk-detection SDK and gives it a few static helpers. init runs once: it loads two
 * native libraries through initNativeLibs, stores the application context, gets a nonzero session
 * id from FeatureChecker, and then attaches optional hooks (native location hooks, an EGL proxy, a
 * display listener, call-state listening), each in a guard that ignores its own errors.
 * updateSituation and applyRiskListUpdate then use the shared sessionId and a native key/value
 * table. verifyFileChecksum matches an archive entry against the MD5 digests in expectedDigests,
 * and unwrapInvocationException turns proxy call failures back into the target's own exception.
 */
package com.dx.mobile.risk.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.hardware.display.DisplayManager;
import android.location.LocationListener;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.dx.mobile.risk.DXRiskErrorException;
import com.dx.mobile.risk.ProxyExceptionFilter;
import com.dx.mobile.risk.RiskSituation;
import com.dx.mobile.risk.decode.StringDecoder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.microedition.khronos.egl.EGL;
import javax.microedition.khronos.egl.EGLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RiskSdkBootstrap {
	
	/** Encoded string table, read through StringDecoder. */
	private static final String ENCODED_STRINGS = 
			  "~ZmFpbCB0byBsb2FkIERYUmlzay12Ny4zLjNyLmIyNTZiMDg5LCB0aGUgc2RrIG5vdCBwcm90ZWN0ZWQgPw==~QTQzNEY1QjU2NzIyN0VCQjZGMzk3MEI1MzNFQTc4RkU=~U0RLIHZlcnNpb24gbXVzdCBiaWdnZXIgdGhlIDE0~aW52b2tl~N0I2MzZCODg4MENFRTg2MkVDNjhEQjg5MTczNkNGRjE=~RFhSaXNr~dGhpcyBpcyA=~YWN0aW9u~QzIxREY1M0ZEMjM1MEQxOURFQTAzOUIxRUZFMjZEQUE=~amF2YS5sYW5nLnJlZmxlY3QuTWV0aG9k~c2V0dXAgZXJyb3Iu~Y29tLnRzbmcuaGlkZW15YXBwbGlzdCBpbnN0YWxsZWQ=~IA==~dXBkYXRlUmlza0xpc3Q=~cmlza0FwcExpc3Q=~YXBwSWQgaXMgbnVsbC4=~RFhSaXNrLXY3LjMuM3IuYjI1NmIwODk=~RTRENTRBQ0YwQzFGNjRDNUExMUI2NjE3NTlERjExOTQ=~LA==~OTRDODcxMTJGNkM1MUIzOEVEMzg2MzA5MEE0RDJFODY=~cGhvbmU=~cmlza0FwcFJlc3VsdFZlcg==~QzQ4MjcyOTVBN0QzOTY5ODYwNjk0MERBMDgyNDcyNDU=~UGFyYW1ldGVycyBjb250ZXh0IGNhbiBub3QgYmUgbnVsbCBmcm9tIHNldHVwIG1ldGhvZC4=~amF2YS5sYW5nLnJlZmxlY3QuUHJveHk=~NzA1MjYwMDY2QTM5NTlGMzMyMUYxRjg4Qzc4OTEyMzE=~Umlzaw==~RkYzMzhEOUY5OTkxNTgxMTBGNDU3MTg4QTBDRDA1N0I=~ZmFpbCB0byBsb2FkIG5hdGl2ZSBsaWJyYXJ5~NjcyRkU4QTY5MEE2NzI2Mjc0RjZENkFGM0IzRTg0Nzc=~Y29tLnRzbmcuaGlkZW15YXBwbGlzdA==~NkM1RTMyNUVBNjdFNTkyODRCNUQwOTE5OUQ4Q0NGRjg=~M0I3MzNGMEJBOTc1NzE4NEE2MTZFNkYxNTY4RDI1MjM=~OUM5MUIyNUIxMzcwM0M0REI1NzRFMTlBQTA4Rjg4NTc=~djcuMy4zci5iMjU2YjA4OQ==~Y29tLnRvcGpvaG53dS5tYWdpc2sgaW5zdGFsbGVk~QzczMEU3RTlENjA2MzJGOTUxQjUzMTQyOTBBRkZFRUE=~TmF0aXZlIEV4Y2VwdGlvbg==~ZmFpbCB0byBsb2FkIERYUmlza0NvbW0tdjcuMy4zci5iMjU2YjA4OQ==~NkZDQzBGMDg1RDA3RDlGNjM2REFDMkNBMzgwNDRDNjE=~Y2xpZW50Umlza0FwcExpc3Q=~ZGlzcGxheQ==~S0VZX0RFTEFZX01TX1RJTUU=~dXBkYXRlUmlza0xpc3QgbXVzdCBoYXZlIGFyZ3M=~VmFsdWUgb2YgS0VZX0RFTEFZX01TX1RJTUUgbXVzdCBiZSBpbnQgdmFsdWU=~MzhBQTJBREEwQkNBNDgxNTQwNkI2QThGQTc3NDI3Q0I=~YXJncw==~Y29tLnRvcGpvaG53dS5tYWdpc2s=~NkYzOTU1MDIxQTU3QTIyOEEzQkJGNUZGNTE2RTVCMEU=~RUdMX0lOU1RBTkNF~RFhSaXNrQ29tbS12Ny4zLjNyLmIyNTZiMDg5~Y2xhc3Nlcy5kZXg=~";
	
	/** Checks an entry of the archive against the expected digests listed for its CRC. */
	public static boolean verifyFileChecksum(File sdkFile) throws IOException {
	// Files outside 10240 to 102400 bytes are rejected before the archive is opened.
	if (sdkFile.length() < 10240 || sdkFile.length() > 1024*100) {
		return false;
	}
	
     try (ZipFile zipFile = new ZipFile(sdkFile)) {
             // A missing entry falls through to the final false.
             ZipEntry entry = zipFile.getEntry(StringDecoder.decodeString(ENCODED_STRINGS, "com/dx/mobile/risk/a/w".length()^1722).toString());
     		if (entry != null) {
     			if (entry.getSize() > (1024*1024*5)) {
     				return false;
     			}
     			// The long CRC is cast to int, so CRCs above 2^31 match the negative keys in
     			// expectedDigests; for example 0xFFFFFFFF becomes -1.
     			int crc = (int)entry.getCrc();
     					// Only digests stored under this CRC are tried. The entry is hashed again
     					// for each match, so duplicate keys only cost another pass.
     					for(IndexedText expected : expectedDigests) {
     						if (expected.index != crc) {
     							continue;
     						}
     						byte[] actual;
     						try (InputStream is = zipFile.getInputStream(entry)) {
     							Md5Digest md5 = new Md5Digest();
     							byte[] buf = new byte[1024];
     							// read returns -1 at end of stream; a read of 0 bytes just adds
     							// nothing to the digest.
     							for(int len = is.read(buf, 0, buf.length); len > -1; len = is.read(buf, 0, buf.length)) {
     								md5.update(ByteBuffer.wrap(buf, 0, len));
     							}
     							actual = md5.digest();
     						}
     							String expectedHex = expected.text;
     							byte[] expectedDigest = new byte[expectedHex.length() / 2];
     							// Parses two hex characters per byte; for example "A4" gives (10
     							// << 4) + 4 = 164, stored as byte -92.
     							for(int i = 0; i < expectedHex.length(); i+=2) {
     								expectedDigest[i/2] = (byte) ((Character.digit(expectedHex.charAt(i), 16) << 4) + Character.digit(expectedHex.charAt(i + 1), 16));
     							}
     							if (Arrays.equals(expectedDigest, actual)) {
     								return true;
     							}
     					}
     		}
     	}
     	// A size check, a missing entry or no matching digest all give false; I/O errors propagate
     	// as IOException.
     	return false; 	
    }
	
	
	
   /**
    * Volatile because initNativeLibs reads it before and after taking the class lock; it is set
    * before loading, so a failed load is not retried.
    */
   public static volatile boolean initialized = false;
   /**
    * Set at the start of init, so every later init call returns at once, even when the first call
    * threw.
    */
   public static boolean setupDone = false;
   
   
   
   /**
    * Zero means init has not finished successfully; init throws rather than leave it at zero after
    * setup.
    */
   public static long sessionId = 0;

   /**
    * Optional hook read by unwrapInvocationException; it can swap the exception or return null to
    * suppress it.
    */
   public static ProxyExceptionFilter exceptionFilter = null;
   
   /**
    * Pairs of entry CRC (as int) and hex MD5 text, filled once by the static block before any
    * static method of this class runs.
    */
   public static List<IndexedText> expectedDigests = new ArrayList<IndexedText>();
   static {
	   expectedDigests.add(new IndexedText(290229716, StringDecoder.decodeString(ENCODED_STRINGS, "com/dx/mobile/risk/a/w".length()^1203).toString()));
	   expectedDigests.add(new IndexedText(736473481, StringDecoder.decodeString(ENCODED_STRINGS, "com/dx/mobile/risk/a/w".length()^566).toString()));
	   expectedDigests.add(new IndexedText(-2015207750, StringDecoder.decodeString(ENCODED_STRINGS, "com/dx/mobile/risk/a/w".length()^64).toString()));
	   expectedDigests.add(new IndexedText(1228936444, StringDecoder.decodeString(ENCODED_STRINGS, "com/dx/mobile/risk/a/w".length()^279).toString()));
	   expectedDigests.add(new IndexedText(1541537644, StringDecoder.decodeString(ENCODED_STRINGS, "com/dx/mobile/risk/a/w".length()^1055).toString()));
	   expectedDigests.add(new IndexedText(-696269924, StringDecoder.decodeString(ENCODED_STRINGS, "com/dx/mobile/risk/a/w".length()^163).toString()));
	   expectedDigests.add(new IndexedText(205737735, StringDecoder.decodeString(ENCODED_STRINGS, "com/dx/mobile/risk/a/w".length()^1330).toString()));
	   expectedDigests.add(new IndexedText(-2142773449, StringDecoder.decodeString(ENCODED_STRINGS, "com/dx/mobile/risk/a/w".length()^784).toString()));
	   expectedDigests.add(new IndexedText(-137042922, StringDecoder.decodeString(ENCODED_STRINGS, "com/dx/mobile/risk/a/w".length()^1056).toString()));
	   expectedDigests.add(new IndexedText(1089514251, StringDecoder.decodeString(ENCODED_STRINGS, "com/dx/mobile/risk/a/w".length()^1631).toString()));
	   expectedDigests.add(new IndexedText(-1894885758, StringDecoder.decodeString(ENCODED_STRINGS, "com/dx/mobile/risk/a/w".length()^504).toString()));
	   expectedDigests.add(new IndexedText(1341704396, StringDecoder.decodeString(ENCODED_STRINGS, "com/dx/mobile/risk/a/w".length()^970).toString()));
	   expectedDigests.add(new IndexedText(-720384037, StringDecoder.decodeString(ENCODED_STRINGS, "com/dx/mobile/risk/a/w".length()^1504).toString()));
	   expectedDigests.add(new IndexedText(-2095266636, StringDecoder.decodeString(ENCODED_STRINGS, "com/dx/mobile/risk/a/w".length()^810).toString()));
	   expectedDigests.add(new IndexedText(-1986761981, StringDecoder.decodeString(ENCODED_STRINGS, "com/dx/mobile/risk/a/w".length()^920).toString()));
	   expectedDigests.add(new IndexedText(736473481, StringDecoder.decodeString(ENCODED_STRINGS, "com/dx/mobile/risk/a/w".length()^566).toString()));
	   expectedDigests.add(new IndexedText(993117216, StringDecoder.decodeString(ENCODED_STRINGS, "com/dx/mobile/risk/a/w".length()^633).toString()));
   }
   
   
	/**
	 * Used after a reflective call through a proxy fails: takes the InvocationTargetException and
	 * either rethrows its cause or returns null for the proxy method.
	 */
	public static Object unwrapInvocationException(final InvocationTargetException itex, final Object proxy,
			final Object receiver, final Method method, final Object[] args) throws Throwable {
		        Throwable cause = itex.getTargetException();
				boolean trim = false;
				StackTraceElement[] callerTrace = null;
				StackTraceElement[] causeTrace = null;
		        try {
					// Skips two frames, this method and its direct caller, so the remaining frames
					// line up with the tail of the cause's trace.
					callerTrace = Arrays.copyOfRange(
							(new Throwable()).getStackTrace(), 2, (new Throwable()).getStackTrace().length); 
					causeTrace = cause.getStackTrace();
					try {
						// Trimming is only tried when the cause has frames beyond the caller's and
						// the caller's trace has more than three frames.
						if (causeTrace.length > callerTrace.length && callerTrace.length > 3) {
							trim = true;
							// Compares from the bottom of both traces, aligning each caller frame
							// i with cause frame i plus the length difference.
							for (int i = callerTrace.length - 1 ; i >= 0 ; i--) {
								StackTraceElement el1 = callerTrace[i];
								StackTraceElement el2 = causeTrace[i + causeTrace.length - callerTrace.length];
								// The top aligned frame is compared by class, file and method
								// only, since the call is at a different line there; lower frames
								// must be fully equal.
								if (i == 0) {
									if (!el1.getClassName().equals(el2.getClassName())) {
										trim = false;
										break;
									}
									if (!el1.getFileName().equals(el2.getFileName())) {
										trim = false;
										break;
									}
									if (!el1.getMethodName().equals(el2.getMethodName())) {
										trim = false;
										break;
									}
								} else {
									if (!el1.equals(el2)) {
										trim = false;
										break;
									}
								}
							}
						}
					} catch (NullPointerException e) {
						
					} catch (ArrayIndexOutOfBoundsException e) {
						
					}
		         } catch (Throwable e2) {
		        	 // Any other failure while collecting traces leaves the stack trace untouched.
		        	 trim = false;
		         }
				if (trim) {
					 // Cut four frames out of the cause's stack trace when they match the expected call chain.
					 try {
						// start is the cause index aligned with the caller's first frame. For
						// example, lengths 20 and 10 give start 10; frames 9 to 12 are dropped and
						// 16 remain.
						int start = causeTrace.length - callerTrace.length;
						if (start + 2 < causeTrace.length && start >= 1
								&& StringDecoder.decodeString(ENCODED_STRINGS, "com/dx/mobile/risk/a/w".length()^186).toString().equals(causeTrace[start - 1].getMethodName())
								&& StringDecoder.decodeString(ENCODED_STRINGS, "com/dx/mobile/risk/a/w".length()^312).toString().equals(causeTrace[start - 1].getClassName())
								&& StringDecoder.decodeString(ENCODED_STRINGS, "com/dx/mobile/risk/a/w".length()^186).toString().equals(causeTrace[start].getMethodName())
								&& StringDecoder.decodeString(ENCODED_STRINGS, "com/dx/mobile/risk/a/w".length()^186).toString().equals(causeTrace[start + 1].getMethodName())
								&& StringDecoder.decodeString(ENCODED_STRINGS, "com/dx/mobile/risk/a/w".length()^755).toString().equals(causeTrace[start + 1].getClassName())) {
							// Keeps frames 0 to start-2, then copies the frames from start+3
							// onward into the slots that follow.
							StackTraceElement[] trace = new StackTraceElement[causeTrace.length - 4];
							System.arraycopy(causeTrace, 0, trace, 0, start - 1);
							System.arraycopy(causeTrace, start + 3, trace, start - 1, causeTrace.length - start - 3);
							cause.setStackTrace(trace);
						}
			         } catch (Throwable e2) {
			        	 
			         }
		        }
		        boolean ignored = false;
		        // An AbstractMethodError raised for a method declared on LocationListener gives
		        // null instead of a throw.
		        if (cause instanceof AbstractMethodError) {
		        	Class<?> clazz = method.getDeclaringClass();
		        	if (LocationListener.class.equals(clazz)) {
		        		ignored = true;
		        	}
		        }	        
		        // Read once into a local so a concurrent change cannot make the null check and the
		        // call see different filters; a throwing filter leaves the cause as it was.
		        ProxyExceptionFilter filter = exceptionFilter;
		        if (filter != null) {
		        	try {
		        		cause = filter.filter(cause, proxy, receiver, method, args);
		        	} catch (Throwable e) {
		        		
		        	}
		        }
		        if (ignored || cause == null) {
		        	return null;
		        }
		        throw cause;
	}

	/**
	 * Needs a non-null context and API level 14 or higher; failures of the required steps throw,
	 * while the optional hooks fail quietly.
	 */
	public static void init(Context context) {
		if (setupDone) {
			return;
		}
		setupDone = true;
		if (context == null) {
			throw new DXRiskErrorException(StringDecoder.decodeString(ENCODED_STRINGS, "com/dx/mobile/risk/a/w".length()^650).toString());
		}		
		// Checked before any native code is loaded.
		int sdk = Build.VERSION.SDK_INT;
		if (sdk < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			throw new DXRiskErrorException(StringDecoder.decodeString(ENCODED_STRINGS, "com/dx/mobile/risk/a/w".length()^149).toString());
		}
		try {
			// Only LinkageError is wrapped here; other exceptions from initNativeLibs pass through
			// unchanged.
			initNativeLibs(context);
		} catch (LinkageError e) {
			throw new DXRiskErrorException(StringDecoder.decodeString(ENCODED_STRINGS, "com/dx/mobile/risk/a/w".length()^895).toString(), e);
		}
		// Stored before FeatureChecker.sn runs, so code reached from there can use
		// AppContextProvider.
		final Context ctx = context.getApplicationContext();
		AppContextProvider.appContext = ctx;		
		sessionId = FeatureChecker.sn(ctx);
		if (sessionId == 0) {
			throw new DXRiskErrorException(StringDecoder.decodeString(ENCODED_STRINGS, "com/dx/mobile/risk/a/w".length()^345).toString());
		}
		// Native location hooks are only attempted on API 18 and up.
		if (sdk >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			try {
				LocationHooks.initNativeHooks();
			} catch (Throwable e) {
				
			}
		}
		try {
			EGL egl = EGLContext.getEGL();
			// Finds a static field of EGLContext by name and replaces it with a proxy over the
			// same interfaces, so later EGL calls go through ProxyInvocationHandler with the real
			// object as target.
			Field eglField = ReflectFields.findFieldRecursive(
			EGLContext.class,
			StringDecoder.decodeString(ENCODED_STRINGS, "com/dx/mobile/risk/a/w".length()^1632).toString());
			eglField.setAccessible(true);
			Object proxyEGL = Proxy.newProxyInstance(
					egl.getClass().getClassLoader(),
					egl.getClass().getInterfaces(),
					new ProxyInvocationHandler(egl));								 
			eglField.set(null, proxyEGL);
		} catch (Throwable e) {
			
		}	
		try {
			// Display listening needs API 20 or higher. The listener is registered with a null
			// handler, then DeviceProbe checks the current state once.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
				Context appContext = ctx.getApplicationContext();
				// If the application context is null, the one held by AppContextProvider is used
				// instead.
				if (appContext == null) {
					appContext = AppContextProvider.getAppContext();
				}			
					final DisplayManager displayManager = (DisplayManager) appContext.getSystemService(StringDecoder.decodeString(ENCODED_STRINGS, "com/dx/mobile/risk/a/w".length()^1404).toString());		
					DisplayChangeListener displayListener = new DisplayChangeListener(displayManager);
					displayManager.registerDisplayListener(displayListener, null);
					DeviceProbe.isDisplayBlocked(displayManager);		
			}
		} catch (Throwable e) {
			
		}
		try {
			final TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(StringDecoder.decodeString(ENCODED_STRINGS, "com/dx/mobile/risk/a/w".length()^603).toString());
			// API 31 and up use the callback registrar; older levels use the deprecated
			// PhoneStateListener for call-state changes only.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				TelephonyCallbackRegistrar.registerCallback(telephonyManager);
			} else {
				@SuppressWarnings("deprecation")
				CallStateListener callStateListener = new CallStateListener(
						DeviceProbe.executor
				);
				@SuppressWarnings("deprecation")
				final int listenerFlag = PhoneStateListener.LISTEN_CALL_STATE;
				telephonyManager.listen(callStateListener, listenerFlag);				
			}
		} catch (Throwable e) {
			
		}	
	}


	/**
	 * A null map or a map without the delay key passes.
	 */
	public static void checkParams(Map<String, String> params) {
		if (params != null
				&& params
						.containsKey(StringDecoder.decodeString(ENCODED_STRINGS, "com/dx/mobile/risk/a/w".length()^1377).toString())) {
			try {
				// The value must parse as a base-10 int; "500" passes, while "5s", "3000000000"
				// (overflow) and a null value all throw and are wrapped.
				Integer.parseInt(params.get(StringDecoder.decodeString(ENCODED_STRINGS, "com/dx/mobile/risk/a/w".length()^1377).toString()));
			} catch (Exception e) {
				throw new DXRiskErrorException(
						StringDecoder.decodeString(ENCODED_STRINGS, "com/dx/mobile/risk/a/w".length()^1455).toString(), e);
			}
		}
	}


	/**
	 * The appId and parameters are validated before the native call. Anything the native call
	 * throws is wrapped.
	 */
	public static void updateSituation(String appId, Map<String, String> params, long delay) throws DXRiskErrorException {
		// Validation runs outside the try, so its exceptions reach the caller unwrapped and the
		// native call never runs with a bad appId.
		requireNonEmpty(appId);
		checkParams(params);
		try {
			// A null params map is passed on as a null array.
			FeatureChecker.us(
					sessionId, appId, encodeParams(params), delay);
		} catch (Throwable e) {
			throw new DXRiskErrorException(StringDecoder.decodeString(ENCODED_STRINGS, "com/dx/mobile/risk/a/w".length()^1220).toString(), e);
		}
	}


	/**
	 * Acts only when the result's action matches one value, which is also the default when the
	 * action is missing; other actions are ignored.
	 */
	public static void applyRiskListUpdate(RiskSituation riskApp, JSONObject result)
			throws JSONException {
		if (result == null) {
			return;
		}
		String action = result.optString(StringDecoder.decodeString(ENCODED_STRINGS, "com/dx/mobile/risk/a/w".length()^238).toString(),
				StringDecoder.decodeString(ENCODED_STRINGS, "com/dx/mobile/risk/a/w".length()^22).toString());
		JSONArray data = result.optJSONArray(StringDecoder.decodeString(ENCODED_STRINGS, "com/dx/mobile/risk/a/w".length()^1589).toString());
		if (StringDecoder.decodeString(ENCODED_STRINGS, "com/dx/mobile/risk/a/w".length()^388).toString().equals(action)) {
			// The update must carry data, with the risk result at index 0 and the new version at
			// index 1; a shorter array throws JSONException.
			if (data == null) {
				throw new DXRiskErrorException(StringDecoder.decodeString(ENCODED_STRINGS, "com/dx/mobile/risk/a/w".length()^1414).toString());
			}
			String riskResult = data.getString(0);
			String newVer = data.getString(1);
			// Read before the writes below, so the comparison uses the old stored result.
			String previousResult = NativeWrapper.readTableValue(
			           StringDecoder.decodeString(ENCODED_STRINGS, "com/dx/mobile/risk/a/w".length()^433).toString(),
			           StringDecoder.decodeString(ENCODED_STRINGS, "com/dx/mobile/risk/a/w".length()^576).toString(), 0);
					NativeWrapper.putTableValue(
					          StringDecoder.decodeString(ENCODED_STRINGS, "com/dx/mobile/risk/a/w".length()^433).toString(),
					          StringDecoder.decodeString(ENCODED_STRINGS, "com/dx/mobile/risk/a/w".length()^433).toString(), newVer, 0);	
					NativeWrapper.putTableValue(
					          StringDecoder.decodeString(ENCODED_STRINGS, "com/dx/mobile/risk/a/w".length()^433).toString(),
							 StringDecoder.decodeString(ENCODED_STRINGS, "com/dx/mobile/risk/a/w".length()^576).toString(), riskResult, 0);	 
				    // Another situation update is scheduled 10 seconds later only when the result
				    // changed and DeviceProbe holds package names; riskApp must then be a
				    // RiskAppImpl or the cast fails.
				    if (!riskResult.equals(previousResult) 
				    	    && !DeviceProbe.getPackageNames().isEmpty()) {
				    	final long delay = 10000L;
						((RiskAppImpl)riskApp).scheduleUpdateSituation(delay);
				    }		
		}
	}

	public static void requireNonEmpty(String value) {
		// TextUtils.isEmpty is true for both null and "", so either one throws.
		if (!TextUtils.isEmpty(value)) {
			return;
		}
		throw new DXRiskErrorException(StringDecoder.decodeString(ENCODED_STRINGS, "com/dx/mobile/risk/a/w".length()^430).toString());
	}


	/**
	 * Flattens the map into alternating keys and values in the map's iteration order; for example
	 * two entries give [k1, v1, k2, v2]. A null map gives null, and an empty map gives an empty
	 * array.
	 */
	public static String[] encodeParams(Map<String, String> params) {
		if (params == null) {
			return null;
		}
		String []array = new String[params.size() * 2];
		int i = 0;
		for(Map.Entry<String, String> entry : params.entrySet()) {
			array[i++] = entry.getKey();
			array[i++] = entry.getValue();
		}
		return array;
	}


	/**
	 * Copy of the last non-empty collection passed to scanInstalledPackages; it stays null until
	 * then.
	 */
	public static List<PackageInfo> installedPackages;
	public static void scanInstalledPackages(Collection<PackageInfo> packages) {
		// A null or empty collection changes nothing, including the stored list.
		if (packages != null && !packages.isEmpty()) {
			// TreeSet sorts the names and drops duplicates, so the joined list has a stable order.
			Set<String> set = new TreeSet<String>();
			installedPackages = new ArrayList<PackageInfo>(packages);		
			for(PackageInfo pack : packages) {
				set.add(pack.packageName);			
			}
			String packageList = StringUtils.join(StringDecoder.decodeString(ENCODED_STRINGS, "com/dx/mobile/risk/a/w".length()^525).toString(), set);
			// Two package names are checked in order and each gives its own report code. The
			// background scan thread starts only when neither is present.
			if (set.contains(StringDecoder.decodeString(ENCODED_STRINGS, "com/dx/mobile/risk/a/w".length()^1594).toString())) {
				String pkg = StringDecoder.decodeString(ENCODED_STRINGS, "com/dx/mobile/risk/a/w".length()^1130).toString();
				FeatureChecker.se(8, 32, pkg);
			} else if (set.contains(StringDecoder.decodeString(ENCODED_STRINGS, "com/dx/mobile/risk/a/w".length()^941).toString())) {
				String pkg = StringDecoder.decodeString(ENCODED_STRINGS, "com/dx/mobile/risk/a/w".length()^374).toString();
				FeatureChecker.se(8, 33, pkg);
			} else {							
					// The scan gets the stored copy, not the caller's collection.
					new Thread(new PackageScanTask(installedPackages)).start();			
			}					
			String appListKey = StringDecoder.decodeString(ENCODED_STRINGS, "com/dx/mobile/risk/a/w".length()^1351).toString();
			// The joined list is stored under its key in every case where this block runs.
			NativeWrapper.putTableValue(
					StringDecoder.decodeString(ENCODED_STRINGS, "com/dx/mobile/risk/a/w".length()^433).toString(),
					appListKey, packageList, 0);
		}	
	}


	/**
	 * Synchronized with the volatile flag, so concurrent first calls load the libraries once.
	 */
	public static synchronized void initNativeLibs(Context context) throws LinkageError {
		if (initialized) {
			return;
		}		
		initialized = true;	
		// The logged version text is built from four table parts joined with no separator.
		String libVersion = StringDecoder.decodeString(ENCODED_STRINGS, "com/dx/mobile/risk/a/w".length()^253).toString() + 
				StringDecoder.decodeString(ENCODED_STRINGS, "com/dx/mobile/risk/a/w".length()^244).toString() +
				StringDecoder.decodeString(ENCODED_STRINGS, "com/dx/mobile/risk/a/w".length()^411).toString() +
				StringDecoder.decodeString(ENCODED_STRINGS, "com/dx/mobile/risk/a/w".length()^1141).toString();
		Log.i(StringDecoder.decodeString(ENCODED_STRINGS, "com/dx/mobile/risk/a/w".length()^805).toString(), libVersion);
	    try {
	    	// Failure to load the first library is only logged; initialization goes on.
	    	LibraryLoader.loadNativeLibrary(context, StringDecoder.decodeString(ENCODED_STRINGS, "com/dx/mobile/risk/a/w".length()^475).toString());
		} catch (LinkageError e) {
			Log.w(StringDecoder.decodeString(ENCODED_STRINGS, "com/dx/mobile/risk/a/w".length()^805).toString(), StringDecoder.decodeString(ENCODED_STRINGS, "com/dx/mobile/risk/a/w".length()^23).toString());
		} catch (Exception e) {
			Log.w(StringDecoder.decodeString(ENCODED_STRINGS, "com/dx/mobile/risk/a/w".length()^805).toString(), StringDecoder.decodeString(ENCODED_STRINGS, "com/dx/mobile/risk/a/w".length()^23).toString());
		}	
		try {
			// The second library is required: a LinkageError here becomes the risk error exception
			// with the original as cause.
			LibraryLoader.loadNativeLibrary(context, StringDecoder.decodeString(ENCODED_STRINGS, "com/dx/mobile/risk/a/w".length()^1681).toString());
		}  catch (LinkageError le) {
			throw new DXRiskErrorException(                            StringDecoder.decodeString(ENCODED_STRINGS, "com/dx/mobile/risk/a/w".length()^1277).toString(),  le);
		}				
	}

}
