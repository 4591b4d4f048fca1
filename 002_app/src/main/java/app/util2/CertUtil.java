/*
 * Handles device certificate chains for a clone pairing. It asks a keystore attestation class,
 * reached through reflection, for a chain bound to a challenge, packs the first two certificates
 * as labelled Base64 text, and checks text of that form received from the peer.
 * isOldPhoneCertValid fetches a chain and stores the public key of its third certificate in
 * DataCache. verifyCertChain later checks a received pair against that stored key and compares the
 * challenge read from the first certificate with DataCache's app filter. The ASN.1 helpers use
 * Bouncy Castle to unwrap an extension value and reach that challenge.
 */
package app.util2;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.huawei.hms.framework.common.StringUtils;

import app.clone2.DataCache;
import app.resources.BackupAppManager;
import app.log.Logger2;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

public class CertUtil {
    private static final String TAG = "CertUtil";

    /**
     * Passed unchanged as the int[] argument of the reflected attestDeviceIds call in
     * getX509CertificateChain.
     */
    public static final int[] attestFlags = new int[]{1, -65536};

    /**
     * Returns "" for a null certificate, a missing extension or any parse failure, so callers
     * cannot tell these cases apart; the challenge is the fifth element of the attestation
     * sequence, decoded as UTF-8.
     */
    public static String getChallengeFromCert(X509Certificate x509Certificate) {
        if (x509Certificate == null) {
            Logger2.error(TAG, "getChallengeFromX509Cert:attestationCert is null");
            return "";
        }
        try {
            ASN1Sequence seq = getAttestationSequence(x509Certificate);
            // challenge bytes
            if (seq == null) {
                return "";
            }
            // Element 4 must be an OCTET STRING; otherwise getOctetStringBytes throws and the
            // catch below yields "".
            byte[] challengeBytes = getOctetStringBytes(seq.getObjectAt(4));
            return new String(challengeBytes, StandardCharsets.UTF_8);
        } catch (CertificateParsingException e) {
            Logger2.errorDetails(TAG, "get challenge fail:", e.getMessage());
        } catch (Exception e) {
            Logger2.errorDetails(TAG, "get challenge fail other exception:", e.getMessage());
        }

        return "";
    }

    /**
     * getExtensionValue returns the DER OCTET STRING that wraps the extension's value, which is
     * why parseSequence has to unwrap twice; an empty or missing value is reported as a parsing
     * error rather than as null.
     */
    public static ASN1Sequence getAttestationSequence(X509Certificate x509Certificate)
            throws CertificateParsingException {
        // Find the extension.
        byte[] bytes = x509Certificate.getExtensionValue("1.3.6.1.4.1.11129.2.1.17");
        if (null == bytes || 0 == bytes.length) {
            throw new CertificateParsingException("Did not find extension with OID 1.3.6.1.4.1.11129.2.1.17");
        }
        return parseSequence(bytes);
    }

    /**
     * Every failure, including runtime errors from malformed DER, is rethrown as
     * CertificateParsingException with the cause attached, so callers need only one catch;
     * try-with-resources closes the stream.
     */
    public static ASN1Sequence parseSequence(byte[] asnSequenceBytes) throws CertificateParsingException {
        try (ASN1InputStream containingAsnInputStream = new ASN1InputStream(asnSequenceBytes)) {
            return readSequence(containingAsnInputStream);
        } catch (CertificateParsingException | IOException e) {
            throw new CertificateParsingException("Failed to parse SEQUENCE", e);
        } catch (Exception e) {
            throw new CertificateParsingException("Failed to parse SEQUENCE other exception", e);
        }
    }

    public static ASN1Sequence readSequence(ASN1InputStream asnInputStream)
            throws IOException, CertificateParsingException {
        // First layer: the OCTET STRING produced by getExtensionValue, whose octets hold the
        // encoded extension value.
        ASN1Primitive bogusSequence = asnInputStream.readObject();
        if (!(bogusSequence instanceof ASN1OctetString)) {
            throw new CertificateParsingException("Input stream is not ASN1OctetString");
        }
        // Second layer: those octets are parsed again and must form a SEQUENCE, or parsing fails.
        try (ASN1InputStream valueStream = new ASN1InputStream(((ASN1OctetString) bogusSequence).getOctets())) {
            ASN1Primitive bcSequence = valueStream.readObject();
            if (!(bcSequence instanceof ASN1Sequence)) {
                throw new CertificateParsingException("Expected sequence is not ASN1Sequence");
            }
            return (ASN1Sequence) bcSequence;
        }
    }

    /**
     * Any element that is not an OCTET STRING, including null, fails the instanceof test and
     * throws.
     */
    public static byte[] getOctetStringBytes(ASN1Encodable ASN1Encodable)
            throws CertificateParsingException {
        if (!(ASN1Encodable instanceof ASN1OctetString)) {
            throw new CertificateParsingException("Expected DEROctetString");
        }
        return ((ASN1OctetString) ASN1Encodable).getOctets();
    }

    /**
     * Produces "" for an empty challenge or whenever the list does not hold exactly two entries,
     * which is how getCertChainStringList signals failure.
     */
    public static String getCertChainForTransfer(String challenge) {
        if (TextUtils.isEmpty(challenge)) {
            Logger2.error(TAG, "getCertChainForTransfer challenge is empty");
            return "";
        }
        ArrayList<String> certChainList = getCertChainStringList(BackupAppManager.getInstance().getApplication(), challenge);
        if (certChainList.size() != 2) {
            return "";
        }
        return "certBusiness:" + certChainList.get(0)
                + "certDevice:" + certChainList.get(1);
    }

    /**
     * Encodes the first two certificates of the attested chain. It returns an empty list on bad
     * input, an empty chain or an encoding failure, and never a one-element list, because both
     * strings are checked before either is added.
     */
    public static ArrayList<String> getCertChainStringList(Context context, String challenge) {
        ArrayList<String> certChain = new ArrayList<>();
        if (context == null || TextUtils.isEmpty(challenge)) {
            Logger2.error(TAG, "getCertChainStringList: param is null");
            return certChain;
        }
        // 获取证书
        X509Certificate[] certs = getX509CertificateChain(context, challenge);
        // getX509CertificateChain yields either an empty array or one with more than two entries,
        // so indexes 0 and 1 below exist once this check passes.
        if (certs.length == 0) {
            Logger2.error(TAG, "getCertChainStringList: certs is empty");
            return certChain;
        }
        // Base64转码
        String certBusiness = "";
        String certDevice = "";
        try {
            // Flag 0 is Base64.DEFAULT, which inserts line breaks into the output;
            // parseCertificate decodes with the same flag.
            certBusiness = Base64.encodeToString(certs[0].getEncoded(), 0);
            certDevice = Base64.encodeToString(certs[1].getEncoded(), 0);
        } catch (CertificateEncodingException e) {
            Logger2.errorDetails(TAG, "getCertChainStringList failed:", e.getMessage());
        } catch (Exception e) {
            Logger2.errorDetails(TAG, "getCertChainStringList failed other exception:", e.getMessage());
        }
        if (TextUtils.isEmpty(certBusiness) || TextUtils.isEmpty(certDevice)) {
            return certChain;
        }
        Logger2.infoDetails(TAG, "getCertChainStringList cert size:", certBusiness.length(), " : ", certDevice.length());
        certChain.add(certBusiness);
        certChain.add(certDevice);
        return certChain;
    }

    /**
     * A null result, a chain of two or fewer certificates, or any reflection or invocation failure
     * gives an empty array.
     */
    public static X509Certificate[] getX509CertificateChain(Context context, String challenge) {
        if (context == null || challenge == null) {
            Logger2.error(TAG, "getX509CertificateChain error, param is empty");
            return new X509Certificate[0];
        }
        X509Certificate[] certs = new X509Certificate[0];
        try {
            // HwAttestationUtils.attestDeviceIds is called through reflection
            Class<?> clazz = Class.forName("com.huawei.security.keystore.HwAttestationUtils");
            Method method = clazz.getMethod("attestDeviceIds", Context.class, int[].class, byte[].class);
            // The receiver is null because the target is a static method; an exception thrown
            // inside it arrives as InvocationTargetException.
            certs = (X509Certificate[]) method.invoke(null, context, attestFlags, challenge.getBytes(StandardCharsets.UTF_8));
            if (certs == null || certs.length <= 2) {
                return new X509Certificate[0];
            }
            Logger2.info(TAG, "getX509CertificateChain success");
            return certs;
        } catch (ClassNotFoundException | IllegalAccessException
            | NoSuchMethodException | InvocationTargetException e) {
            Logger2.errorDetails(TAG, "getX509CertificateChain error:", e.getMessage());
        } catch (Exception e) {
            Logger2.errorDetails(TAG, "getX509CertificateChain error other exception:", e.getMessage());
        }
        return certs;
    }

    /**
     * Returns null when the text cannot be decoded or parsed, or when the result is not an X.509
     * certificate; empty input is logged but still handed to the decoder.
     */
    public static X509Certificate parseCertificate(String base64Cert) {
        if (TextUtils.isEmpty(base64Cert)) {
            Logger2.error(TAG, "certOfStringToX509:cert chain is empty!");
        }
        X509Certificate x509Certificate = null;
        try (InputStream in = new ByteArrayInputStream(Base64.decode(base64Cert, 0))) {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            if (certificateFactory == null) {
                return null;
            }
            Certificate certificate = certificateFactory.generateCertificate(in);
            if (certificate instanceof X509Certificate) {
                x509Certificate = (X509Certificate) certificate;
            }
        } catch (CertificateException | IOException e) {
            Logger2.errorDetails(TAG, "transfer X509 fail:", e.getMessage());
        } catch (Exception e) {
            Logger2.errorDetails(TAG, "transfer X509 fail other Exception:", e.getMessage());
        }
        return x509Certificate;
    }

    /**
     * Requires a chain of exactly four certificates. On success, the third certificate's public
     * key becomes the anchor that verifyCertChain checks the peer's device certificate against.
     */
    public static boolean isOldPhoneCertValid(String challenge) {
        if (TextUtils.isEmpty(challenge)) {
            Logger2.error(TAG, "isCACertValid: challenge is empty");
            return false;
        }
        X509Certificate[] certChain = getX509CertificateChain(BackupAppManager.getInstance().getApplication(),
            challenge);
        if (certChain.length != 4 || certChain[2] == null
            || certChain[2].getPublicKey() == null) {
            Logger2.error(TAG, "old phone CA cert is invalid");
            return false;
        }
        DataCache.getInstance().setPublicKey(certChain[2].getPublicKey());
        Logger2.info(TAG, "old phone cert is valid");
        return true;
    }

    /**
     * Accepts only text that carries both labels. The business part runs from the fixed offset
     * just past "certBusiness:" up to the device label, so the text is expected to start with that
     * label. For "certBusiness:AAAcertDevice:BBB" the business text is "AAA" and the device text
     * is "BBB".
     */
    public static boolean verifyCertChain(String certDataString) {
        if (TextUtils.isEmpty(certDataString)) {
            Logger2.error(TAG, "cert is empty");
            return false;
        }
        int businessHeadIndex = certDataString.indexOf("certBusiness:");
        int deviceHeadIndex = certDataString.indexOf("certDevice:");
        if (businessHeadIndex == -1 || deviceHeadIndex == -1) {
            Logger2.error(TAG, "cert chain is invalid");
            return false;
        }
        String businessCertStr = StringUtils.substring(certDataString,
            "certBusiness:".length(), deviceHeadIndex);
        String challenge = StringUtils.substring(certDataString, deviceHeadIndex + "certDevice:".length());
        X509Certificate businessCert = parseCertificate(businessCertStr);
        // Here the variable named challenge holds the device certificate text; it is reused for
        // the real challenge on the next line.
        Certificate deviceCert = parseCertificate(challenge);
        // getChallengeFromCert returns "" for a null certificate, so calling it before the null
        // check below does not throw.
        challenge = getChallengeFromCert(businessCert);
        if (businessCert == null || deviceCert == null) {
            Logger2.error(TAG, "the cert to be verified is null.");
            return false;
        }
        // The challenge embedded in the received business certificate must equal the app filter
        // held in DataCache; a mismatch rejects the chain before any signature check.
        if (!DataCache.getInstance().getAppFilter().equals(challenge)) {
            Logger2.error(TAG, "the challenge of new phone certificate is not the same as that of the old phone");
            return false;
        }
        try {
            // Two links are checked in order: the business certificate must be signed by the
            // device certificate's key, and the device certificate by the key cached in DataCache;
            // any exception from either returns false.
            businessCert.verify(deviceCert.getPublicKey());
            deviceCert.verify(DataCache.getInstance().getPublicKey());
        } catch (CertificateException | InvalidKeyException
            | NoSuchAlgorithmException | NoSuchProviderException | SignatureException e) {
            Logger2.errorDetails(TAG, "verify cert chain failed:", e.getMessage());
            return false;
        } catch (Exception e) {
            Logger2.errorDetails(TAG, "verify cert chain failed other exception:", e.getMessage());
            return false;
        }
        Logger2.info(TAG, "verify cert chain success");
        return true;
    }

    /**
     * Builds the certificate text sent to the old phone for its challenge:
     * "certBusiness:<base64>certDevice:<base64>", or "" when the chain cannot be built.
     *
     * @param challenge the old phone's challenge
     * @return the certificate text
     */
    public static String buildCertInfo(String challenge) {
        return getCertChainForTransfer(challenge);
    }
}
