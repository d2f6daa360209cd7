/*
 * Classifies files by the extension at the end of their name: it turns a name into a MIME type
 * string and tests the extension against audio, video, image and archive sets. A name flows
 * through getExtension, then getMimeType, which tries Android's MimeTypeMap first, then an
 * internal extension table, and finally builds "application/" plus the extension. isValidMimeType
 * recognizes that built fallback form and asks the PackageManager whether some activity can view
 * such data. The table and the four category lists are static fields that stay null until initList
 * builds all five together, on the first getMimeType or is*File call.
 */
package com.lge.filemanager.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Used only through static members; there is no instance state, and every public method works from
 * the shared static collections below or from Android platform services.
 */
public class MimeTypeUtil {
    
    /**
     * Bare extension strings without a leading dot, in upper case except DRM_DM. They are the keys
     * of the internal MIME table and the entries of the category lists, so they are compared
     * against whatever getExtension returns. Some names share one value: DRM_DCF and AUDIO_DCF are
     * both "DCF", and DRM_ODF and DOC_ODF are both "ODF", so each pair is a single key in the
     * table.
     */
    public static class Extension {
        /* audio extension */
        public static final String AUDIO_AMR = "AMR";
        public static final String AUDIO_AWB = "AWB";
        public static final String AUDIO_3GA = "3GA";
        public static final String AUDIO_M4A = "M4A";
        public static final String AUDIO_MP3 = "MP3";
        public static final String AUDIO_OGG = "OGG";
        public static final String AUDIO_OGA = "OGA";
        public static final String AUDIO_WAV = "WAV";
        public static final String AUDIO_WMA = "WMA";
        public static final String AUDIO_AAC = "AAC";
        public static final String AUDIO_FLAC = "FLAC";
        /**
         * These suffixed keys, such as MP4_A or 3GP_A, map to audio types and sit in the audio
         * list, while the plain MP4, 3GP, 3G2 and 3GPP keys map to video types and sit in the
         * video list.
         */
        public static final String AUDIO_MP4_A = "MP4_A";
        public static final String AUDIO_MP4A = "MP4A";
        public static final String AUDIO_MPGA = "MPGA";
        public static final String AUDIO_3GP_A = "3GP_A";
        public static final String AUDIO_3G2_A = "3G2_A";
        public static final String AUDIO_ASF_A = "ASF_A";
        public static final String AUDIO_3GPP_A = "3GPP_A";
        public static final String AUDIO_MID = "MID";
        public static final String AUDIO_MID_A = "MID_A";
        public static final String AUDIO_MIDI = "MIDI";
        public static final String AUDIO_RTX = "RTX";
        public static final String AUDIO_OTA = "OTA";
        public static final String AUDIO_XMF = "XMF";
        public static final String AUDIO_MXMF = "MXMF";
        public static final String AUDIO_RTTTL = "RTTTL";
        public static final String AUDIO_SMF = "SMF";
        public static final String AUDIO_SPMID = "SPMID";
        public static final String AUDIO_IMY = "IMY";
        public static final String AUDIO_MKA = "MKA";
        public static final String AUDIO_PYA = "PYA";
        public static final String AUDIO_QCP = "QCP";
        public static final String AUDIO_DSF = "DSF";
        public static final String AUDIO_DFF = "DFF";
        public static final String AUDIO_APE = "APE";
        public static final String AUDIO_M3U = "M3U";
        public static final String AUDIO_PLS = "PLS";

        /* video extension */
        public static final String VIDEO_MPEG = "MPEG";
        public static final String VIDEO_MPG = "MPG";
        public static final String VIDEO_MP4 = "MP4";
        public static final String VIDEO_M4V = "M4V";
        public static final String VIDEO_3GP = "3GP";
        public static final String VIDEO_3GPP = "3GPP";
        public static final String VIDEO_3G2 = "3G2";
        public static final String VIDEO_3GPP2 = "3GPP2";
        public static final String VIDEO_WMV = "WMV";
        public static final String VIDEO_ASF = "ASF";
        public static final String VIDEO_AVI = "AVI";
        public static final String VIDEO_FLV = "FLV";
        public static final String VIDEO_MKV = "MKV";
        public static final String VIDEO_SDP = "SDP";
        public static final String VIDEO_TS = "TS";
        public static final String VIDEO_PYV = "PYV";
        public static final String VIDEO_MOV = "MOV";
        public static final String VIDEO_SKM = "SKM";
        public static final String VIDEO_K3G = "K3G";
        public static final String VIDEO_AK3G = "AK3G";
        public static final String VIDEO_SM4 = "SM4";
        public static final String VIDEO_WEBM = "WEBM";
        public static final String VIDEO_MTS = "MTS";
        public static final String VIDEO_M2TS = "M2TS";
        public static final String VIDEO_M2T = "M2T";
        public static final String VIDEO_TRP = "TRP";
        public static final String VIDEO_TP = "TP";

        /* image extension */
        public static final String IMAGE_JPG = "JPG";
        public static final String IMAGE_JPEG = "JPEG";
        public static final String IMAGE_MY5 = "MY5";
        public static final String IMAGE_GIF = "GIF";
        public static final String IMAGE_PNG = "PNG";
        public static final String IMAGE_BMP = "BMP";
        public static final String IMAGE_WBMP = "WBMP";
        public static final String IMAGE_WEBP = "WEBP";

        public static final String IMAGE_RAF = "RAF";
        public static final String IMAGE_ORF = "ORF";
        public static final String IMAGE_ERF = "ERF";
        public static final String IMAGE_FFF = "FFF";
        public static final String IMAGE_CRW = "CRW";
        public static final String IMAGE_CR2 = "CR2";
        public static final String IMAGE_CR3 = "CR3";
        public static final String IMAGE_DNG = "DNG";
        public static final String IMAGE_MEF = "MEF";
        public static final String IMAGE_MOS = "MOS";
        public static final String IMAGE_PXN = "PXN";
        public static final String IMAGE_SRW = "SRW";
        public static final String IMAGE_PTX = "PTX";
        public static final String IMAGE_PEF = "PEF";
        public static final String IMAGE_RW2 = "RW2";
        public static final String IMAGE_BAY = "BAY";
        public static final String IMAGE_TIF = "TIF";
        public static final String IMAGE_K25 = "K25";
        public static final String IMAGE_KDC = "KDC";
        public static final String IMAGE_DCS = "DCS";
        public static final String IMAGE_DCR = "DCR";
        public static final String IMAGE_DRF = "DRF";
        public static final String IMAGE_ARW = "ARW";
        public static final String IMAGE_SRF = "SRF";
        public static final String IMAGE_SR2 = "SR2";
        public static final String IMAGE_CAP = "CAP";
        public static final String IMAGE_IIQ = "IIQ";
        public static final String IMAGE_MRW = "MRW";
        public static final String IMAGE_X3F = "X3F";
        public static final String IMAGE_R3D = "R3D";
        public static final String IMAGE_NEF = "NEF";
        public static final String IMAGE_NRW = "NRW";
        public static final String IMAGE_SVG = "SVG";
        public static final String IMAGE_GOLF = "GOLF";

        /* document extension */
        public static final String DOC_PDF = "PDF";
        public static final String DOC_PPT = "PPT";
        public static final String DOC_PPS = "PPS";
        public static final String DOC_POT = "POT";
        public static final String DOC_POTX = "POTX";
        public static final String DOC_PPSX = "PPSX";
        public static final String DOC_PPTX = "PPTX";
        public static final String DOC_PPTM = "PPTM";
        public static final String DOC_VCS = "VCS";
        public static final String DOC_VCF = "VCF";
        public static final String DOC_ICS = "ICS";
        public static final String DOC_SDOC = "SDOC";
        public static final String APPLICATION_SNB = "SNB";
        public static final String APPLICATION_SPD = "SPD";
        public static final String APPLICATION_SSF = "SSF";
        public static final String DOC_VTS = "VTS";
        public static final String DOC_ASC = "ASC";
        public static final String DOC_TXT = "TXT";
        public static final String APPLICATION_EPUB = "EPUB";
        public static final String APPLICATION_ACSM = "ACSM";
        public static final String DOC_VNT = "VNT";
        public static final String DOC_RTF = "RTF";
        public static final String DOC_DOC = "DOC";
        public static final String DOC_DOT = "DOT";
        public static final String DOC_DOCX = "DOCX";
        public static final String DOC_DOCM = "DOCM";
        public static final String DOC_DOTX = "DOTX";
        public static final String DOC_HWDT = "HWDT";
        public static final String DOC_CSV = "CSV";
        public static final String DOC_XLS = "XLS";
        public static final String DOC_XLT = "XLT";
        public static final String DOC_XLSM = "XLSM";
        public static final String DOC_XLSX = "XLSX";
        public static final String DOC_XLTX = "XLTX";
        public static final String DOC_XLSB = "XLSB";
        public static final String DOC_XLTM = "XLTM";
        public static final String DOC_HWP = "HWP";
        public static final String DOC_HTM = "HTM";
        public static final String DOC_HTML = "HTML";
        public static final String DOC_XHTML = "XHTML";
        public static final String DOC_XML = "XML";
        public static final String DOC_HWT = "HWT";
        public static final String DOC_SHOW = "SHOW";
        public static final String DOC_CELL = "CELL";
        public static final String DOC_HCDT = "HCDT";
        public static final String DOC_WPL = "WPL"; 
        public static final String DOC_PRN = "PRN";
        public static final String DOC_TSV = "TSV";
        public static final String DOC_PAGES = "PAGES";
        public static final String APPLICATION_KEY = "KEY";
        public static final String DOC_NUMBERS = "NUMBERS";
        public static final String DOC_JAD = "JAD";
        public static final String DOC_ODF = "ODF";
        public static final String DOC_HWPX = "HWPX";

        /* drm extension */
        public static final String DRM_DCF = "DCF";
        public static final String DRM_ODF = "ODF";
        /**
         * Because getMimeType tries the extension exactly as written and then its upper-case form,
         * this key is matched from the internal table only for a name ending in lower-case ".dm";
         * "x.DM" or "x.Dm" miss it and fall through to "application/DM" or "application/Dm".
         */
        public static final String DRM_DM  = "dm";  // lower case, unlike the other extensions

        // DRM Lite
        public static final String DRM_O4A = "O4A";
        public static final String DRM_O4V = "O4V";

        public static final String APPLICATION_SASF = "SASF";
        public static final String APPLICATION_SOL = "SOL";

        /* archive file extension */
        public static final String ARCHIVE_ZIP = "ZIP";
        public static final String ARCHIVE_JAR = "JAR";
        public static final String ARCHIVE_ENC = "ENC";
        public static final String AUDIO_DCF = "DCF";

        // apk extension
        public static final String APPLICATION_APK = "APK";

        /* message file extension */
        public static final String MSG_EML = "EML";

        public static final String APPLICATION_P12 = "P12";
        public static final String APPLICATION_PFX = "PFX";
        public static final String APPLICATION_CRT = "CRT";
        public static final String APPLICATION_DER = "DER";
        public static final String APPLICATION_PEM = "PEM";
        public static final String APPLICATION_CER = "CER";

        public static final String APPLICATION_LA = "LA";

        public static final String APPLICATION_TORRENT = "TORRENT";

        public static final String APPLICATION_GPX = "GPX";

        public static final String APPLICATION_PKPASS = "PKPASS";

        public static final String APPLICATION_MEMO = "MEMO";

        public static final String APPLICATION_SWF = "SWF";

        public static final String APPLICATION_LOC = "LOC";
    }

    /**
     * Full MIME type strings, each written as the top-level type joined to its subtype. Joining
     * string literals with + is a constant expression in Java, so every field is still a
     * compile-time constant. The values are stored in the extension table or returned and compared
     * by getMimeType and isValidMimeType.
     */
    public static class MimeType {
        /* audio mime type */
        public static final String AUDIO_COMMON = "audio" + "/*";
        public static final String AUDIO_AMR = "audio" + "/amr";
        public static final String AUDIO_AMR_WB = "audio" + "/amr-wb";
        public static final String AUDIO_XWAV = "audio" + "/x-wav";
        public static final String AUDIO_WMA = "audio" + "/x-ms-wma";
        public static final String AUDIO_MP4 = "audio" + "/mp4";
        public static final String AUDIO_MPEG = "audio" + "/mpeg";
        public static final String AUDIO_OGG = "audio" + "/ogg";
        public static final String AUDIO_AAC = "audio" + "/aac";
        public static final String AUDIO_3GPP = "audio" + "/3gpp";
        public static final String AUDIO_3GPP2 = "audio" + "/3gpp2";
        public static final String AUDIO_XASF = "audio" + "/x-ms-asf";
        public static final String AUDIO_SPMIDI = "audio" + "/sp-midi";
        public static final String AUDIO_MID = "audio" + "/mid";
        public static final String AUDIO_MIDI = "audio" + "/midi";
        public static final String AUDIO_IMELODY = "audio" + "/imelody";
        public static final String AUDIO_XMATROSKA = "audio" + "/x-matroska";
        public static final String AUDIO_PYA = "audio" + "/vnd.ms-playready.media.pya";
        public static final String AUDIO_QCELP = "audio" + "/qcelp";
        public static final String AUDIO_FLAC = "audio" + "/flac";
        public static final String AUDIO_XDSF = "audio" + "/x-dsf";
        public static final String AUDIO_XDFF = "audio" + "/x-dff";
        public static final String AUDIO_XAPE = "audio" + "/x-ape";
        public static final String AUDIO_XMPEGURL = "audio" + "/x-mpegurl";
        public static final String AUDIO_XSCPLS = "audio" + "/x-scpls";

        /* video mime type */
        public static final String VIDEO_COMMON = "video" + "/*";
        public static final String VIDEO_3GPP = "video" + "/3gpp";
        public static final String VIDEO_3GPP2 = "video" + "/3gpp2";
        public static final String VIDEO_MPEG = "video" + "/mpeg";
        public static final String VIDEO_MP4 = "video" + "/mp4";
        public static final String VIDEO_XWMV = "video" + "/x-ms-wmv";
        public static final String VIDEO_XASF = "video" + "/x-ms-asf";
        public static final String VIDEO_AVI = "video" + "/avi";
        public static final String VIDEO_FLV = "video" + "/flv";
        public static final String VIDEO_XMATROSKA = "video" + "/x-matroska";
        public static final String VIDEO_MP2TS = "video" + "/mp2ts";
        public static final String VIDEO_QUICKTIME = "video" + "/quicktime";
        public static final String VIDEO_SKM = "video" + "/skm";
        public static final String VIDEO_PYV = "video" + "/vnd.ms-playready.media.pyv";
        public static final String VIDEO_K3G = "video" + "/k3g";
        public static final String VIDEO_AK3G = "video" + "/ak3g";
        public static final String VIDEO_SM4 = "video" + "/vnd.sdrm-media.sm4";
        public static final String VIDEO_WEBM = "video" + "/webm";

        /* image mime type */
        public static final String IMAGE_COMMON = "image" + "/*";
        public static final String IMAGE_JPEG = "image" + "/jpeg";
        public static final String IMAGE_MY5 = "image" + "/vnd.tmo.my5";
        public static final String IMAGE_GIF = "image" + "/gif";
        public static final String IMAGE_PNG = "image" + "/png";
        public static final String IMAGE_XBMP = "image" + "/x-ms-bmp";
        public static final String IMAGE_BMP = "image" + "/bmp";
        public static final String IMAGE_WBMP = "image" + "/vnd.wap.wbmp";
        public static final String IMAGE_WEBP = "image" + "/webp";
        public static final String IMAGE_SVG_XML = "image" + "/svg+xml";

        public static final String IMAGE_XFUJI_RAF = "image" + "/x-fuji-raf";
        public static final String IMAGE_XOLYMPUS_ORF = "image" + "/x-olympus-orf";
        public static final String IMAGE_XRAW_EPSON = "image" + "/x-raw-epson";
        public static final String IMAGE_XFFF = "image" + "/x-fff";
        public static final String IMAGE_XCANON_CRW = "image" + "/x-canon-crw";
        public static final String IMAGE_XCANON_CR2 = "image" + "/x-canon-cr2";
        public static final String IMAGE_XCANON_CR3 = "image" + "/x-canon-cr3";
        public static final String IMAGE_XADOBE_DNG = "image" + "/x-adobe-dng";
        public static final String IMAGE_XMEF = "image" + "/x-mef";
        public static final String IMAGE_XRAW_LEAF = "image" + "/x-raw-leaf";
        public static final String IMAGE_XPXN = "image" + "/x-pxn";
        public static final String IMAGE_XSAMSUNG_SRW = "image" + "/x-samsung-srw";
        public static final String IMAGE_XPTX = "image" + "/x-ptx";
        public static final String IMAGE_XPEF = "image" + "/x-pef";
        public static final String IMAGE_XPANASONIC_RW2 = "image" + "/x-panasonic-rw2";
        public static final String IMAGE_XBAY = "image" + "/x-bay";
        public static final String IMAGE_TIFF = "image" + "/tiff";
        public static final String IMAGE_XK25 = "image" + "/x-k25";
        public static final String IMAGE_XKDC = "image" + "/x-kdc";
        public static final String IMAGE_XDCS = "image" + "/x-dcs";
        public static final String IMAGE_XDCR = "image" + "/x-dcr";
        public static final String IMAGE_XDRF = "image" + "/x-drf";
        public static final String IMAGE_XSONY_ARW = "image" + "/x-sony-arw";
        public static final String IMAGE_XSONY_SRF = "image" + "/x-sony-srf";
        public static final String IMAGE_XSONY_SR2 = "image" + "/x-sony-sr2";
        public static final String IMAGE_XCAP = "image" + "/x-cap";
        public static final String IMAGE_XIIQ = "image" + "/x-iiq";
        public static final String IMAGE_XMINOLTA_MRW = "image" + "/x-minolta-mrw";
        public static final String IMAGE_XSIGMA_X3F = "image" + "/x-sigma-x3f";
        public static final String IMAGE_XR3D = "image" + "/x-r3d";
        public static final String IMAGE_XNIKON_NEF = "image" + "/x-nikon-nef";
        public static final String IMAGE_XNRW = "image" + "/x-nrw";
        public static final String IMAGE_GOLF = "image" + "/golf";
        /* apk mime type */
        public static final String APPLICATION_APK = "application" + "/vnd.android.package-archive";
        /* document mime type */
        public static final String TEXT_COMMA_SEPARATED = "text" + "/comma-separated-values";
        public static final String TEXT_SPACE_SEPARATED = "text" + "/space-separated-values";
        public static final String TEXT_TAB_SEPARATED = "text" + "/tab-separated-values";        
        public static final String TEXT_HTML = "text" + "/html";
        public static final String TEXT_PLAIN = "text" + "/plain";
        public static final String TEXT_XVCARD = "text" + "/x-vcard";
        public static final String TEXT_XVCALENDAR = "text" + "/x-vCalendar";
        public static final String TEXT_CALENDAR = "text" + "/calendar";
        public static final String TEXT_XVTODO = "text" + "/x-vtodo";
        public static final String TEXT_XVNOTE = "text" + "/x-vnote";
        public static final String TEXT_J2ME_APPDESCRIPTOR = "text" + "/vnd.sun.j2me.app-descriptor";

        /**
         * getMimeType appends the raw extension to this prefix when no table knows it, and
         * isValidMimeType rebuilds the same string to recognize such fallback types.
         */
        public static final String APPLICATION_PREFIX = "application" + "/";
        public static final String APPLICATION_XHWP = "application" + "/x-hwp";
        public static final String APPLICATION_SNB = "application" + "/snb";
        public static final String APPLICATION_SPD = "application" + "/spd";
        public static final String APPLICATION_SDOC = "application" + "/sdoc";
        public static final String APPLICATION_MEMO = "application" + "/memo";
        public static final String APPLICATION_SSF = "application" + "/ssf";
        public static final String APPLICATION_HTML_XML = "application" + "/xhtml+xml";
        public static final String APPLICATION_RTF = "application" + "/rtf";
        public static final String APPLICATION_MS_WORD = "application" + "/msword";
        public static final String APPLICATION_MS_WORD_MACRO = "application" + "/vnd.ms-word.document.macroEnabled.12";
        public static final String APPLICATION_OPEN_WORD = "application" + "/vnd.openxmlformats-officedocument.wordprocessingml.document";
        public static final String APPLICATION_OPEN_WORD_TEMPLETE = "application" + "/vnd.openxmlformats-officedocument.wordprocessingml.template";
        public static final String APPLICATION_HAN_HWDT = "application" + "/hancomhwdt";
        public static final String APPLICATION_MS_EXCEL = "application" + "/vnd.ms-excel";
        public static final String APPLICATION_MS_EXCEL_MACRO = "application" + "/vnd.ms-excel.sheet.macroEnabled.12";
        public static final String APPLICATION_MS_EXCEL_BINARY_MACRO = "application" + "/vnd.ms-excel.sheet.binary.macroenabled.12";
        public static final String APPLICATION_MS_EXCEL_TEMPLETE_MACRO = "application" + "/vnd.ms-excel.template.macroenabled.12";
        public static final String APPLICATION_OPEN_SHEET = "application" + "/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
        public static final String APPLICATION_OPEN_SHEET_TEMPLETE = "application" + "/vnd.openxmlformats-officedocument.spreadsheetml.template";
        public static final String APPLICATION_MS_PPT = "application" + "/vnd.ms-powerpoint";
        public static final String APPLICATION_MS_PPT_MACRO = "application" + "/vnd.ms-powerpoint.presentation.macroEnabled.12";
        public static final String APPLICATION_OPEN_PPT = "application" + "/vnd.openxmlformats-officedocument.presentationml.presentation";
        public static final String APPLICATION_OPEN_PPT_SLIDE = "application" + "/vnd.openxmlformats-officedocument.presentationml.slideshow";
        public static final String APPLICATION_OPEN_PPT_TEMPLET = "application" + "/vnd.openxmlformats-officedocument.presentationml.template";
        public static final String APPLICATION_PDF = "application" + "/pdf";
        public static final String APPLICATION_HWPX = "application" + "/vnd.hancom.hwpx";
        public static final String APPLICATION_XIWORK_KEYNOTE = "application" + "/x-iwork-keynote-sffkey";
        public static final String APPLICATION_XIWORK_NUMBERS = "application" + "/x-iwork-numbers-sffnumbers";
        public static final String APPLICATION_XIWORK_PAGES = "application" + "/x-iwork-pages-sffpages";
        public static final String APPLICATION_HWT = "application" + "/haansofthwt";
        public static final String APPLICATION_HSHOW = "application" + "/hshow";
        public static final String APPLICATION_HAANSOFTCELL = "application" + "/haansoftcell";
        public static final String APPLICATION_HAANSOFTHCDT = "application" + "/haansofthcdt";
        public static final String APPLICATION_LOC = "application" + "/loc";
        public static final String APPLICATION_KIDSPIANO = "application" + "/com.sec.kidspiano";
        public static final String APPLICATION_SDP = "application" + "/sdp";
        
        public static final String APPLICATION_XPKCS12 = "application" + "/x-pkcs12";
        public static final String APPLICATION_XCACERT = "application" + "/x-x509-ca-cert";
        public static final String APPLICATION_XPEM = "application" + "/x-pem-file";
        public static final String APPLICATION_PKIX_CERT = "application" + "/pkix-cert";
        /**
         * isValidMimeType accepts this type at once without querying activities; the internal
         * table gives it to the LA extension.
         */
        public static final String APPLICATION_OCTETSTREAM = "application" + "/octet-stream";

        public static final String APPLICATION_ZIP = "application" + "/zip";
        public static final String APPLICATION_JAVA_ARCHIVE = "application" + "/java-archive";
        public static final String APPLICATION_ENC = "application" + "/enc";
        /**
         * Returned by getMimeType when getExtension yields null, that is for a null or empty name
         * or one with no dot at all.
         */
        public static final String DIRECTORY_NULL = "null" + "/null";
        /**
         * Equals the string that isValidMimeType builds when getExtension returns null, because
         * Java writes a null operand as "null" in string concatenation.
         */
        public static final String APPLICATION_NULL = "application" + "/null";

        public static final String MSG_RFC822 = "message" + "/rfc822";

        public static final String APPLICATION_XFLASH = "application" + "/x-shockwave-flash";

        public static final String APPLICATION_OGG = "application" + "/ogg";

        /* DRM mime type */
        public static final String APPLICATION_DRM_CONTENT = "application/vnd.oma.drm.content";
        public static final String APPLICATION_DRM_DCF = "application/vnd.oma.drm.dcf";
        public static final String APPLICATION_DRM_MESSAGE = "application/vnd.oma.drm.message";

        public static final String APPLICATION_XSASF = "application" + "/x-sasf";

        public static final String APPLICATION_EPUB_ZIP = "application" + "/epub+zip";
        public static final String APPLICATION_ADEPT_XML = "application" + "/vnd.adobe.adept+xml";

        public static final String APPLICATION_MS_WPL = "application" + "/vnd.ms-wpl";

        public static final String APPLICATION_GPX_XML = "application" + "/gpx+xml";
        public static final String APPLICATION_XBITTORRENT = "application" + "/x-bittorrent";
        public static final String APPLICATION_PKPASS = "application" + "/vnd.apple.pkpass";
    }

    /**
     * Log tag taken from the simple class name, so it reads "MimeTypeUtil".
     */
    private static final String TAG = MimeTypeUtil.class.getSimpleName();
    /**
     * Extension-to-MIME-type table, keyed by the Extension constants and filled by
     * createMimeTypeMap; it stays null until initList runs, which getMimeType triggers on its
     * first call.
     */
    private static HashMap <String, String> sExtensionToMimeTypeMap = null;
    /**
     * Upper-case audio extensions, built by createAudioExtensionList; isAudioFile compares its
     * argument against them without changing its case.
     */
    private static ArrayList<String> sAudioExtensionList = null;
    /**
     * Upper-case video extensions, built by createVideoExtensionList; isVideoFile compares its
     * argument against them without changing its case.
     */
    private static ArrayList<String> sVideoExtensionList = null;
    /**
     * Upper-case image extensions, built by createImageExtensionList; isImageFile upper-cases its
     * argument before the lookup.
     */
    private static ArrayList<String> sImageExtensionList = null;
    /**
     * Upper-case archive extensions, built by createCompressionExtensionList; isCompressedFile
     * upper-cases its argument before the lookup.
     */
    private static ArrayList<String> sCompressionExtensionList = null;

    /**
     * Returns the text after the last dot of the name, with its case kept, or null when the name
     * is null, empty or has no dot. For "archive.tar.gz" the last dot is at index 11, so
     * substring(12, 14) gives "gz"; a name that ends in a dot, such as "notes.", yields an empty
     * string rather than null.
     */
    public static String getExtension(String name) {
        if(name == null){
            Log.w(TAG, "Can't extract extension - name is null.");
            return null;
        }
        // The empty case must be handled before contains(".") so that it gets its own null result
        // and log line; an empty name holds no dot anyway.
        if(name.isEmpty() == true){
            FMLog.showFileInfo(TAG, "Can't extract extension - name is empty : " + name);
            return null;
        }
        // A name without a dot has no extension; callers such as getMimeType read this null as a
        // request for the null/null type.
        if(name.contains(".") == false){
            FMLog.showFileInfo(TAG, "Can't extract extension - name doesn't have dot : " +name);
            return null;
        }
        // Default result kept if the substring call throws; in that case the empty string, not
        // null, reaches the caller.
        String extension = "";
        try{            
            // lastIndexOf picks the final dot, so ".nomedia" gives "nomedia" and
            // "photo.backup.JPG" gives "JPG"; no upper- or lower-casing is done here.
            extension = name.substring(name.lastIndexOf(".") + 1, name.length());
        } catch (ArrayIndexOutOfBoundsException e) {
            Log.w(TAG, ". index = " + name.lastIndexOf("."));
            Log.w(TAG, "Length = " + name.length());
            Log.e(TAG, "ArrayIndexOutOfBoundsException" + e.toString());
        }
        return extension;
    }

    /**
     * Resolves a file name to a MIME type in three tiers: Android's MimeTypeMap, then the internal
     * table with the extension as given and then upper-cased, and finally "application/" plus the
     * extension. It never returns null: a name without an extension gives "null/null". Worked
     * case: for "scan.cr3", if the platform returns null, the exact key "cr3" misses, "CR3" hits
     * and the result is "image/x-canon-cr3".
     */
    public static String getMimeType(String name) {
        // initList builds the table and all four lists at once, so checking the table alone is
        // enough to know whether the lookup below can run.
        if(sExtensionToMimeTypeMap == null){
            initList();
        }
        String extension = getExtension(name);
        // getExtension returned null for a null, empty or dot-less name, so no table lookup is
        // possible and the fixed DIRECTORY_NULL type is used.
        if(extension == null){
            Log.w(TAG, "extension is null. Use null/null");
            return MimeType.DIRECTORY_NULL;
        }
        // The platform table is asked first, so an internal entry takes effect only for extensions
        // the platform does not map; changing an internal value has no effect where the platform
        // already answers.
        MimeTypeMap map = MimeTypeMap.getSingleton();
        String mimeType = map.getMimeTypeFromExtension(extension);

        if(mimeType == null){
            Log.w(TAG, "Can't get MimeType from MimeTypeMap in webkit package. Use internal table.");
            // find the mime type from the internal table.
            mimeType = sExtensionToMimeTypeMap.get(extension);
            if(mimeType == null){
                // Locale.ROOT keeps the case mapping independent of the device locale, so "gif"
                // always becomes "GIF" here even under locales with special rules for the letter
                // i.
                mimeType = sExtensionToMimeTypeMap.get(extension.toUpperCase(Locale.ROOT));
            }
        }

        // The fallback keeps the extension's original case: "data.XYZ" becomes "application/XYZ"
        // and "data.xyz" becomes "application/xyz"; an empty extension from a name ending in a dot
        // gives just "application/".
        if(mimeType == null){
            mimeType = MimeType.APPLICATION_PREFIX + extension;
            Log.w(TAG, "Can't find MimeType. Use " + mimeType);
        }
        return mimeType;
    }

    /**
     * Answers true for octet-stream and for any type not in the "application/" plus extension form
     * that getMimeType builds as a fallback. Only for such a fallback type does it ask the
     * PackageManager whether an activity can view the URI with that type, returning false when
     * none can. mimeType must be non-null, as its equals method is called first; context and uri
     * are used only on the query path.
     */
    public static boolean isValidMimeType(Context context, Uri uri, String mimeType, String name){
        boolean result = true;
        
        // Octet-stream is accepted without a query, so for example an LA file that the platform
        // does not know gets this type from the internal table and passes here.
        if(mimeType.equals(MimeType.APPLICATION_OCTETSTREAM)){
            return true;
        }
        // Rebuilds the fallback string from the same name: "report.xyz" with "application/xyz"
        // goes on to the query, while "image/png" returns true at once. For a dot-less name
        // getExtension gives null and the comparison string becomes "application/null".
        if(mimeType.equals(MimeType.APPLICATION_PREFIX + getExtension(name))){
            /* Fallback type built by getMimeType: check whether any activity handles it */
        } else {
            /* Known type, nothing to check */
            return true;
        }

        // The intent is built like a real view request so that the query matches the same
        // activities a later launch would.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // setDataAndType sets both fields together; calling setData and setType separately would
        // clear the one set first, and activity matching needs both the URI and the type.
        intent.setDataAndType(uri, mimeType);
        // This is just for checking if the Intent has handler
        if (context.getPackageManager().queryIntentActivities(intent, 0).size() <= 0) {
            result = false;
        }
        // Logs the outcome for both results before returning it.
        Log.d(TAG, mimeType + (result ? " is " : " is NOT ") + "a valid mimeType.");
        return result;
    }

    /**
     * True when the extension is one of the upper-case audio entries. The argument is compared as
     * given, so "MP3" matches but "mp3" does not, and null returns false because the list holds no
     * null element.
     */
    public static boolean isAudioFile(String extension) {
        // initList builds all five collections, so this check on the audio list also fills the
        // table and the other lists.
        if(sAudioExtensionList == null){
            initList();
        }
        // ArrayList.contains compares with equals, so the match is case-sensitive and scans the
        // list in order.
        return sAudioExtensionList.contains(extension);
    }

    /**
     * True when the extension is one of the upper-case video entries, compared as given: "MP4"
     * matches, "mp4" does not, and null returns false. "M4A" is not here, as it is in the audio
     * list.
     */
    public static boolean isVideoFile(String extension) {
        if(sVideoExtensionList == null){
            initList();
        }
        // Case-sensitive equals scan over the video list; callers must upper-case the extension
        // themselves to match.
        return sVideoExtensionList.contains(extension);
    }

    /**
     * True when the upper-cased extension is an image entry, so "jpg", "Jpg" and "JPG" all match.
     * A null argument is passed to contains as null and yields false instead of failing.
     */
    public static boolean isImageFile(String extension) {
        if(sImageExtensionList == null){
            initList();
        }
        // toUpperCase with no argument uses the device's default locale, unlike the Locale.ROOT
        // call in getMimeType.
        return sImageExtensionList.contains(extension != null ? extension.toUpperCase() : null);
    }

    /**
     * True when the upper-cased extension is ZIP, ENC or JAR; "zip" matches and null yields false.
     */
    public static boolean isCompressedFile(String extension) {
        if(sCompressionExtensionList == null){
            initList();
        }
        // The null guard avoids calling toUpperCase on null; contains(null) then returns false
        // since the list holds no null entry.
        return sCompressionExtensionList.contains(extension != null ? extension.toUpperCase() : null);
    }

    /**
     * Builds the table and all four lists, replacing any that already exist. Each create method
     * assigns a fresh collection to its own field only, so their order does not matter; after one
     * call none of the five fields is null. The is*File methods and getMimeType call this lazily,
     * each testing a different field.
     */
    private static void initList(){
        createMimeTypeMap();
        createAudioExtensionList();
        createVideoExtensionList();
        createImageExtensionList();
        createCompressionExtensionList();
    }

    /**
     * Fills a fresh HashMap with extension-to-type pairs. HashMap.put replaces an earlier value
     * for the same key, so when a key appears twice, the later put wins. Values come from MimeType
     * and keys from Extension.
     */
    private static void createMimeTypeMap(){
        sExtensionToMimeTypeMap = new HashMap<String,String>();

        /* audio extension */
        sExtensionToMimeTypeMap.put(Extension.AUDIO_M4A, MimeType.AUDIO_MP4);
        sExtensionToMimeTypeMap.put(Extension.AUDIO_AMR, MimeType.AUDIO_AMR);
        sExtensionToMimeTypeMap.put(Extension.AUDIO_AWB, MimeType.AUDIO_AMR_WB);
        sExtensionToMimeTypeMap.put(Extension.AUDIO_3GA, MimeType.AUDIO_3GPP);

        /* document extension */
        sExtensionToMimeTypeMap.put(Extension.APPLICATION_APK, MimeType.APPLICATION_APK);
        sExtensionToMimeTypeMap.put(Extension.DOC_VCF, MimeType.TEXT_XVCARD);
        sExtensionToMimeTypeMap.put(Extension.MSG_EML, MimeType.MSG_RFC822);

        /* image extension */
        sExtensionToMimeTypeMap.put(Extension.IMAGE_JPG, MimeType.IMAGE_JPEG);
        sExtensionToMimeTypeMap.put(Extension.IMAGE_JPEG, MimeType.IMAGE_JPEG);
        sExtensionToMimeTypeMap.put(Extension.IMAGE_MY5, MimeType.IMAGE_MY5);
        sExtensionToMimeTypeMap.put(Extension.IMAGE_GIF, MimeType.IMAGE_GIF);
        sExtensionToMimeTypeMap.put(Extension.IMAGE_PNG, MimeType.IMAGE_PNG);
        // This BMP entry is replaced by the next put on the same key, so BMP resolves to
        // "image/bmp", not "image/x-ms-bmp".
        sExtensionToMimeTypeMap.put(Extension.IMAGE_BMP, MimeType.IMAGE_XBMP);
        sExtensionToMimeTypeMap.put(Extension.IMAGE_BMP, MimeType.IMAGE_BMP);
        sExtensionToMimeTypeMap.put(Extension.IMAGE_WBMP, MimeType.IMAGE_WBMP);
        sExtensionToMimeTypeMap.put(Extension.IMAGE_WEBP, MimeType.IMAGE_WEBP);
        sExtensionToMimeTypeMap.put(Extension.IMAGE_GOLF, MimeType.IMAGE_GOLF);

        /* document extension */
        sExtensionToMimeTypeMap.put(Extension.DOC_HTML, MimeType.TEXT_HTML);
        sExtensionToMimeTypeMap.put(Extension.DOC_HTM, MimeType.TEXT_HTML);
        // XHTML resolves to "text/html", while XML on the next line resolves to
        // "application/xhtml+xml".
        sExtensionToMimeTypeMap.put(Extension.DOC_XHTML, MimeType.TEXT_HTML);
        sExtensionToMimeTypeMap.put(Extension.DOC_XML, MimeType.APPLICATION_HTML_XML);
        sExtensionToMimeTypeMap.put(Extension.DOC_HWP, MimeType.APPLICATION_XHWP);
        sExtensionToMimeTypeMap.put(Extension.DOC_HWPX, MimeType.APPLICATION_HWPX);
        sExtensionToMimeTypeMap.put(Extension.DOC_HWT, MimeType.APPLICATION_HWT);
        sExtensionToMimeTypeMap.put(Extension.APPLICATION_MEMO, MimeType.APPLICATION_MEMO);

        sExtensionToMimeTypeMap.put(Extension.AUDIO_MP3,MimeType.AUDIO_MPEG);
        sExtensionToMimeTypeMap.put(Extension.AUDIO_WAV,MimeType.AUDIO_XWAV);
        sExtensionToMimeTypeMap.put(Extension.AUDIO_WMA,MimeType.AUDIO_WMA);
        sExtensionToMimeTypeMap.put(Extension.AUDIO_OGG,MimeType.AUDIO_OGG);
        // OGA maps to "application/ogg", not an audio type, although OGA is in the audio list.
        sExtensionToMimeTypeMap.put(Extension.AUDIO_OGA,MimeType.APPLICATION_OGG);
        sExtensionToMimeTypeMap.put(Extension.AUDIO_AAC,MimeType.AUDIO_AAC);
        sExtensionToMimeTypeMap.put(Extension.AUDIO_FLAC,MimeType.AUDIO_FLAC);
        sExtensionToMimeTypeMap.put(Extension.AUDIO_MP4_A, MimeType.AUDIO_MP4);
        sExtensionToMimeTypeMap.put(Extension.AUDIO_MP4A, MimeType.AUDIO_MP4);
        sExtensionToMimeTypeMap.put(Extension.AUDIO_MPGA, MimeType.AUDIO_MPEG);
        sExtensionToMimeTypeMap.put(Extension.AUDIO_3GP_A, MimeType.AUDIO_3GPP);
        sExtensionToMimeTypeMap.put(Extension.AUDIO_3G2_A, MimeType.AUDIO_3GPP2);
        sExtensionToMimeTypeMap.put(Extension.AUDIO_ASF_A, MimeType.AUDIO_XASF);
        sExtensionToMimeTypeMap.put(Extension.AUDIO_3GPP_A, MimeType.AUDIO_3GPP);

        // MID maps to "audio/midi" while MID_A maps to "audio/mid".
        sExtensionToMimeTypeMap.put(Extension.AUDIO_MID, MimeType.AUDIO_MIDI);
        sExtensionToMimeTypeMap.put(Extension.AUDIO_MID_A, MimeType.AUDIO_MID);
        sExtensionToMimeTypeMap.put(Extension.AUDIO_MIDI, MimeType.AUDIO_MIDI);
        sExtensionToMimeTypeMap.put(Extension.AUDIO_RTX, MimeType.AUDIO_MIDI);
        sExtensionToMimeTypeMap.put(Extension.AUDIO_OTA, MimeType.AUDIO_MIDI);
        sExtensionToMimeTypeMap.put(Extension.AUDIO_XMF, MimeType.AUDIO_MIDI);
        sExtensionToMimeTypeMap.put(Extension.AUDIO_MXMF, MimeType.AUDIO_MIDI);
        sExtensionToMimeTypeMap.put(Extension.AUDIO_RTTTL, MimeType.AUDIO_MIDI);
        sExtensionToMimeTypeMap.put(Extension.AUDIO_SMF, MimeType.AUDIO_SPMIDI);
        sExtensionToMimeTypeMap.put(Extension.AUDIO_SPMID, MimeType.AUDIO_SPMIDI);
        sExtensionToMimeTypeMap.put(Extension.AUDIO_IMY, MimeType.AUDIO_IMELODY);
        sExtensionToMimeTypeMap.put(Extension.AUDIO_MKA, MimeType.AUDIO_XMATROSKA);
        sExtensionToMimeTypeMap.put(Extension.AUDIO_PYA, MimeType.AUDIO_PYA);
        sExtensionToMimeTypeMap.put(Extension.AUDIO_QCP, MimeType.AUDIO_QCELP);
        sExtensionToMimeTypeMap.put(Extension.AUDIO_DSF, MimeType.AUDIO_XDSF);
        sExtensionToMimeTypeMap.put(Extension.AUDIO_DFF, MimeType.AUDIO_XDFF);
        sExtensionToMimeTypeMap.put(Extension.AUDIO_APE, MimeType.AUDIO_XAPE);

        sExtensionToMimeTypeMap.put(Extension.DOC_PDF, MimeType.APPLICATION_PDF);
        sExtensionToMimeTypeMap.put(Extension.DOC_PPS, MimeType.APPLICATION_MS_PPT);
        sExtensionToMimeTypeMap.put(Extension.DOC_PPT, MimeType.APPLICATION_MS_PPT);
        sExtensionToMimeTypeMap.put(Extension.DOC_PPTX, MimeType.APPLICATION_OPEN_PPT);
        sExtensionToMimeTypeMap.put(Extension.DOC_PPTM, MimeType.APPLICATION_MS_PPT_MACRO);
        sExtensionToMimeTypeMap.put(Extension.DOC_POT, MimeType.APPLICATION_MS_PPT);
        sExtensionToMimeTypeMap.put(Extension.DOC_POTX, MimeType.APPLICATION_OPEN_PPT_TEMPLET);
        sExtensionToMimeTypeMap.put(Extension.DOC_PPSX, MimeType.APPLICATION_OPEN_PPT_SLIDE);
        sExtensionToMimeTypeMap.put(Extension.DOC_VCS, MimeType.TEXT_XVCALENDAR);
        sExtensionToMimeTypeMap.put(Extension.DOC_ICS, MimeType.TEXT_CALENDAR);
        sExtensionToMimeTypeMap.put(Extension.APPLICATION_SNB, MimeType.APPLICATION_SNB);
        sExtensionToMimeTypeMap.put(Extension.APPLICATION_SPD, MimeType.APPLICATION_SPD);
        sExtensionToMimeTypeMap.put(Extension.APPLICATION_SSF, MimeType.APPLICATION_SSF);
        sExtensionToMimeTypeMap.put(Extension.DOC_VTS, MimeType.TEXT_XVTODO);
        sExtensionToMimeTypeMap.put(Extension.DOC_ASC, MimeType.TEXT_PLAIN);
        sExtensionToMimeTypeMap.put(Extension.DOC_TXT, MimeType.TEXT_PLAIN);
        sExtensionToMimeTypeMap.put(Extension.APPLICATION_EPUB, MimeType.APPLICATION_EPUB_ZIP);
        sExtensionToMimeTypeMap.put(Extension.APPLICATION_ACSM, MimeType.APPLICATION_ADEPT_XML);

        /* video extension */
        sExtensionToMimeTypeMap.put(Extension.VIDEO_MPEG, MimeType.VIDEO_MPEG);
        sExtensionToMimeTypeMap.put(Extension.VIDEO_MPG, MimeType.VIDEO_MPEG);
        sExtensionToMimeTypeMap.put(Extension.VIDEO_MP4, MimeType.VIDEO_MP4);
        sExtensionToMimeTypeMap.put(Extension.VIDEO_M4V, MimeType.VIDEO_MP4);
        sExtensionToMimeTypeMap.put(Extension.VIDEO_3GP, MimeType.VIDEO_3GPP);
        sExtensionToMimeTypeMap.put(Extension.VIDEO_3GPP, MimeType.VIDEO_3GPP);
        sExtensionToMimeTypeMap.put(Extension.VIDEO_3G2, MimeType.VIDEO_3GPP2);
        sExtensionToMimeTypeMap.put(Extension.VIDEO_3GPP2, MimeType.VIDEO_3GPP2);
        sExtensionToMimeTypeMap.put(Extension.VIDEO_WMV, MimeType.VIDEO_XWMV);
        sExtensionToMimeTypeMap.put(Extension.VIDEO_ASF, MimeType.VIDEO_XASF);
        sExtensionToMimeTypeMap.put(Extension.VIDEO_AVI, MimeType.VIDEO_AVI);
        sExtensionToMimeTypeMap.put(Extension.VIDEO_FLV, MimeType.VIDEO_FLV);
        sExtensionToMimeTypeMap.put(Extension.VIDEO_MKV, MimeType.VIDEO_XMATROSKA);
        // SDP maps to "application/sdp" here, though isVideoFile still reports it as video since
        // it is in the video list.
        sExtensionToMimeTypeMap.put(Extension.VIDEO_SDP, MimeType.APPLICATION_SDP);
        sExtensionToMimeTypeMap.put(Extension.VIDEO_TS, MimeType.VIDEO_MP2TS);
        sExtensionToMimeTypeMap.put(Extension.VIDEO_PYV, MimeType.VIDEO_PYV);
        sExtensionToMimeTypeMap.put(Extension.VIDEO_MOV, MimeType.VIDEO_QUICKTIME);
        sExtensionToMimeTypeMap.put(Extension.VIDEO_SKM, MimeType.VIDEO_SKM);
        sExtensionToMimeTypeMap.put(Extension.VIDEO_K3G, MimeType.VIDEO_K3G);
        sExtensionToMimeTypeMap.put(Extension.VIDEO_AK3G, MimeType.VIDEO_AK3G);
        sExtensionToMimeTypeMap.put(Extension.VIDEO_WEBM, MimeType.VIDEO_WEBM);
        sExtensionToMimeTypeMap.put(Extension.VIDEO_MTS, MimeType.VIDEO_MP2TS);
        sExtensionToMimeTypeMap.put(Extension.VIDEO_M2TS, MimeType.VIDEO_MP2TS);
        sExtensionToMimeTypeMap.put(Extension.VIDEO_M2T, MimeType.VIDEO_MP2TS);
        sExtensionToMimeTypeMap.put(Extension.VIDEO_TRP, MimeType.VIDEO_MP2TS);
        sExtensionToMimeTypeMap.put(Extension.VIDEO_TP, MimeType.VIDEO_MP2TS);

        sExtensionToMimeTypeMap.put(Extension.DOC_VNT, MimeType.TEXT_XVNOTE);
        sExtensionToMimeTypeMap.put(Extension.DOC_RTF, MimeType.APPLICATION_RTF);
        sExtensionToMimeTypeMap.put(Extension.DOC_DOC, MimeType.APPLICATION_MS_WORD);
        sExtensionToMimeTypeMap.put(Extension.DOC_DOCX, MimeType.APPLICATION_OPEN_WORD);
        sExtensionToMimeTypeMap.put(Extension.DOC_DOCM, MimeType.APPLICATION_MS_WORD_MACRO);
        sExtensionToMimeTypeMap.put(Extension.DOC_DOT, MimeType.APPLICATION_MS_WORD);
        sExtensionToMimeTypeMap.put(Extension.DOC_DOTX, MimeType.APPLICATION_OPEN_WORD_TEMPLETE);
        sExtensionToMimeTypeMap.put(Extension.DOC_HWDT, MimeType.APPLICATION_HAN_HWDT);
        sExtensionToMimeTypeMap.put(Extension.DOC_CSV, MimeType.TEXT_COMMA_SEPARATED);
        sExtensionToMimeTypeMap.put(Extension.DOC_XLS, MimeType.APPLICATION_MS_EXCEL);
        sExtensionToMimeTypeMap.put(Extension.DOC_XLSX, MimeType.APPLICATION_OPEN_SHEET);
        sExtensionToMimeTypeMap.put(Extension.DOC_XLT, MimeType.APPLICATION_MS_EXCEL);
        sExtensionToMimeTypeMap.put(Extension.DOC_XLTX, MimeType.APPLICATION_OPEN_SHEET_TEMPLETE);
        sExtensionToMimeTypeMap.put(Extension.DOC_XLSM, MimeType.APPLICATION_MS_EXCEL_MACRO);

        sExtensionToMimeTypeMap.put(Extension.ARCHIVE_ZIP, MimeType.APPLICATION_ZIP);
        sExtensionToMimeTypeMap.put(Extension.DOC_SDOC, MimeType.APPLICATION_SDOC);
        sExtensionToMimeTypeMap.put(Extension.ARCHIVE_ENC, MimeType.APPLICATION_ENC);
        sExtensionToMimeTypeMap.put(Extension.APPLICATION_LOC, MimeType.APPLICATION_LOC);

        sExtensionToMimeTypeMap.put(Extension.AUDIO_M3U, MimeType.AUDIO_XMPEGURL);
        sExtensionToMimeTypeMap.put(Extension.AUDIO_PLS, MimeType.AUDIO_XSCPLS);
        sExtensionToMimeTypeMap.put(Extension.DOC_WPL, MimeType.APPLICATION_MS_WPL);
        sExtensionToMimeTypeMap.put(Extension.APPLICATION_SWF, MimeType.APPLICATION_XFLASH);
        sExtensionToMimeTypeMap.put(Extension.IMAGE_SVG, MimeType.IMAGE_SVG_XML);

        // DRM
        sExtensionToMimeTypeMap.put(Extension.DRM_DCF, MimeType.APPLICATION_DRM_CONTENT);
        sExtensionToMimeTypeMap.put(Extension.DRM_ODF, MimeType.APPLICATION_DRM_CONTENT);

        sExtensionToMimeTypeMap.put(Extension.VIDEO_SM4, MimeType.VIDEO_SM4);
        sExtensionToMimeTypeMap.put(Extension.DOC_JAD, MimeType.TEXT_J2ME_APPDESCRIPTOR);
        sExtensionToMimeTypeMap.put(Extension.ARCHIVE_JAR, MimeType.APPLICATION_JAVA_ARCHIVE);

        sExtensionToMimeTypeMap.put(Extension.APPLICATION_SASF, MimeType.APPLICATION_XSASF);
        sExtensionToMimeTypeMap.put(Extension.APPLICATION_SOL, MimeType.APPLICATION_KIDSPIANO);

        /* certificates */
        sExtensionToMimeTypeMap.put(Extension.APPLICATION_P12, MimeType.APPLICATION_XPKCS12);
        sExtensionToMimeTypeMap.put(Extension.APPLICATION_PFX, MimeType.APPLICATION_XPKCS12);
        sExtensionToMimeTypeMap.put(Extension.APPLICATION_CRT, MimeType.APPLICATION_XCACERT);
        sExtensionToMimeTypeMap.put(Extension.APPLICATION_DER, MimeType.APPLICATION_XCACERT);
        sExtensionToMimeTypeMap.put(Extension.APPLICATION_PEM, MimeType.APPLICATION_XPEM);
        sExtensionToMimeTypeMap.put(Extension.APPLICATION_CER, MimeType.APPLICATION_PKIX_CERT);

        /* iWork */
        sExtensionToMimeTypeMap.put(Extension.DOC_PAGES, MimeType.APPLICATION_XIWORK_PAGES);
        sExtensionToMimeTypeMap.put(Extension.APPLICATION_KEY, MimeType.APPLICATION_XIWORK_KEYNOTE);
        sExtensionToMimeTypeMap.put(Extension.DOC_NUMBERS, MimeType.APPLICATION_XIWORK_NUMBERS);

        // LA maps to octet-stream, which isValidMimeType accepts without an activity query.
        sExtensionToMimeTypeMap.put(Extension.APPLICATION_LA, MimeType.APPLICATION_OCTETSTREAM);
        sExtensionToMimeTypeMap.put(Extension.APPLICATION_GPX, MimeType.APPLICATION_GPX_XML);
        sExtensionToMimeTypeMap.put(Extension.DOC_SHOW, MimeType.APPLICATION_HSHOW);
        sExtensionToMimeTypeMap.put(Extension.DOC_XLSB, MimeType.APPLICATION_MS_EXCEL_BINARY_MACRO);
        sExtensionToMimeTypeMap.put(Extension.DOC_XLTM, MimeType.APPLICATION_MS_EXCEL_TEMPLETE_MACRO);
        sExtensionToMimeTypeMap.put(Extension.DOC_CELL, MimeType.APPLICATION_HAANSOFTCELL);
        sExtensionToMimeTypeMap.put(Extension.DOC_HCDT, MimeType.APPLICATION_HAANSOFTHCDT);
        sExtensionToMimeTypeMap.put(Extension.DOC_PRN, MimeType.TEXT_SPACE_SEPARATED);
        sExtensionToMimeTypeMap.put(Extension.DOC_TSV, MimeType.TEXT_TAB_SEPARATED);
        
        /* raw camera images */
        sExtensionToMimeTypeMap.put(Extension.IMAGE_RAF, MimeType.IMAGE_XFUJI_RAF);
        sExtensionToMimeTypeMap.put(Extension.IMAGE_ORF, MimeType.IMAGE_XOLYMPUS_ORF);
        sExtensionToMimeTypeMap.put(Extension.IMAGE_ERF, MimeType.IMAGE_XRAW_EPSON);
        sExtensionToMimeTypeMap.put(Extension.IMAGE_FFF, MimeType.IMAGE_XFFF);
        sExtensionToMimeTypeMap.put(Extension.IMAGE_CRW, MimeType.IMAGE_XCANON_CRW);
        sExtensionToMimeTypeMap.put(Extension.IMAGE_CR2, MimeType.IMAGE_XCANON_CR2);
        sExtensionToMimeTypeMap.put(Extension.IMAGE_CR3, MimeType.IMAGE_XCANON_CR3);
        sExtensionToMimeTypeMap.put(Extension.IMAGE_DNG, MimeType.IMAGE_XADOBE_DNG);
        sExtensionToMimeTypeMap.put(Extension.IMAGE_MEF, MimeType.IMAGE_XMEF);
        sExtensionToMimeTypeMap.put(Extension.IMAGE_MOS, MimeType.IMAGE_XRAW_LEAF);
        sExtensionToMimeTypeMap.put(Extension.IMAGE_PXN, MimeType.IMAGE_XPXN);
        sExtensionToMimeTypeMap.put(Extension.IMAGE_SRW, MimeType.IMAGE_XSAMSUNG_SRW);
        sExtensionToMimeTypeMap.put(Extension.IMAGE_PTX, MimeType.IMAGE_XPTX);
        sExtensionToMimeTypeMap.put(Extension.IMAGE_PEF, MimeType.IMAGE_XPEF);
        sExtensionToMimeTypeMap.put(Extension.IMAGE_RW2, MimeType.IMAGE_XPANASONIC_RW2);
        sExtensionToMimeTypeMap.put(Extension.IMAGE_BAY, MimeType.IMAGE_XBAY);
        sExtensionToMimeTypeMap.put(Extension.IMAGE_TIF, MimeType.IMAGE_TIFF);
        sExtensionToMimeTypeMap.put(Extension.IMAGE_K25, MimeType.IMAGE_XK25);
        sExtensionToMimeTypeMap.put(Extension.IMAGE_KDC, MimeType.IMAGE_XKDC);
        sExtensionToMimeTypeMap.put(Extension.IMAGE_DCS, MimeType.IMAGE_XDCS);
        sExtensionToMimeTypeMap.put(Extension.IMAGE_DCR, MimeType.IMAGE_XDCR);
        sExtensionToMimeTypeMap.put(Extension.IMAGE_DRF, MimeType.IMAGE_XDRF);
        sExtensionToMimeTypeMap.put(Extension.IMAGE_ARW, MimeType.IMAGE_XSONY_ARW);
        sExtensionToMimeTypeMap.put(Extension.IMAGE_SRF, MimeType.IMAGE_XSONY_SRF);
        sExtensionToMimeTypeMap.put(Extension.IMAGE_SR2, MimeType.IMAGE_XSONY_SR2);
        sExtensionToMimeTypeMap.put(Extension.IMAGE_CAP, MimeType.IMAGE_XCAP);
        sExtensionToMimeTypeMap.put(Extension.IMAGE_IIQ, MimeType.IMAGE_XIIQ);
        sExtensionToMimeTypeMap.put(Extension.IMAGE_MRW, MimeType.IMAGE_XMINOLTA_MRW);
        sExtensionToMimeTypeMap.put(Extension.IMAGE_X3F, MimeType.IMAGE_XSIGMA_X3F);
        sExtensionToMimeTypeMap.put(Extension.IMAGE_R3D, MimeType.IMAGE_XR3D);
        sExtensionToMimeTypeMap.put(Extension.IMAGE_NEF, MimeType.IMAGE_XNIKON_NEF);
        sExtensionToMimeTypeMap.put(Extension.IMAGE_NRW, MimeType.IMAGE_XNRW);
        
        sExtensionToMimeTypeMap.put(Extension.APPLICATION_PKPASS, MimeType.APPLICATION_PKPASS);
        sExtensionToMimeTypeMap.put(Extension.APPLICATION_TORRENT, MimeType.APPLICATION_XBITTORRENT);
        // AUDIO_DCF is the same "DCF" key as DRM_DCF and is given the same value, so this put
        // leaves the DCF result unchanged.
        sExtensionToMimeTypeMap.put(Extension.AUDIO_DCF, MimeType.APPLICATION_DRM_CONTENT);
        // DOC_ODF is the same "ODF" key as DRM_ODF, and this later put replaces the earlier value,
        // so ODF resolves to "application/vnd.oma.drm.dcf".
        sExtensionToMimeTypeMap.put(Extension.DOC_ODF, MimeType.APPLICATION_DRM_DCF);

        // DRM Lite
        sExtensionToMimeTypeMap.put(Extension.DRM_O4A, MimeType.APPLICATION_DRM_DCF);
        sExtensionToMimeTypeMap.put(Extension.DRM_O4V, MimeType.APPLICATION_DRM_DCF);

        // The only lower-case key; getMimeType reaches it only through its exact-case lookup of a
        // name ending in ".dm".
        sExtensionToMimeTypeMap.put(Extension.DRM_DM, MimeType.APPLICATION_DRM_MESSAGE);
    }

    /**
     * Fills a fresh list with the upper-case audio extensions that isAudioFile matches exactly. It
     * holds the audio keys of the table, the M3U and PLS playlist extensions, and DCF.
     */
    private static void createAudioExtensionList(){
        sAudioExtensionList = new ArrayList<String>();

        sAudioExtensionList.add(Extension.AUDIO_M4A);
        sAudioExtensionList.add(Extension.AUDIO_AMR);
        sAudioExtensionList.add(Extension.AUDIO_AWB);
        sAudioExtensionList.add(Extension.AUDIO_3GA);

        sAudioExtensionList.add(Extension.AUDIO_MP3);
        sAudioExtensionList.add(Extension.AUDIO_WAV);
        sAudioExtensionList.add(Extension.AUDIO_WMA);
        sAudioExtensionList.add(Extension.AUDIO_OGG);
        sAudioExtensionList.add(Extension.AUDIO_OGA);
        sAudioExtensionList.add(Extension.AUDIO_AAC);
        sAudioExtensionList.add(Extension.AUDIO_FLAC);

        sAudioExtensionList.add(Extension.AUDIO_MP4_A);
        sAudioExtensionList.add(Extension.AUDIO_MP4A);
        sAudioExtensionList.add(Extension.AUDIO_MPGA);
        sAudioExtensionList.add(Extension.AUDIO_3GP_A);
        sAudioExtensionList.add(Extension.AUDIO_3G2_A);
        sAudioExtensionList.add(Extension.AUDIO_ASF_A);
        sAudioExtensionList.add(Extension.AUDIO_3GPP_A);

        sAudioExtensionList.add(Extension.AUDIO_MID);
        sAudioExtensionList.add(Extension.AUDIO_MID_A);
        sAudioExtensionList.add(Extension.AUDIO_MIDI);
        sAudioExtensionList.add(Extension.AUDIO_RTX);
        sAudioExtensionList.add(Extension.AUDIO_OTA);
        sAudioExtensionList.add(Extension.AUDIO_XMF);
        sAudioExtensionList.add(Extension.AUDIO_MXMF);
        sAudioExtensionList.add(Extension.AUDIO_RTTTL);
        sAudioExtensionList.add(Extension.AUDIO_SMF);
        sAudioExtensionList.add(Extension.AUDIO_SPMID);
        sAudioExtensionList.add(Extension.AUDIO_IMY);
        sAudioExtensionList.add(Extension.AUDIO_MKA);
        sAudioExtensionList.add(Extension.AUDIO_PYA);
        sAudioExtensionList.add(Extension.AUDIO_QCP);
        sAudioExtensionList.add(Extension.AUDIO_DSF);
        sAudioExtensionList.add(Extension.AUDIO_DFF);
        sAudioExtensionList.add(Extension.AUDIO_APE);

        sAudioExtensionList.add(Extension.AUDIO_M3U);
        sAudioExtensionList.add(Extension.AUDIO_PLS);

        // AUDIO_DCF is "DCF", the same string as DRM_DCF, so isAudioFile("DCF") returns true while
        // getMimeType gives DCF the OMA DRM content type.
        sAudioExtensionList.add(Extension.AUDIO_DCF);
    }

    /**
     * Fills a fresh list with the upper-case video extensions that isVideoFile matches exactly,
     * including the transport stream variants TS, MTS, M2TS, M2T, TRP and TP, which all map to
     * "video/mp2ts".
     */
    private static void createVideoExtensionList(){
        sVideoExtensionList = new ArrayList<String>();

        sVideoExtensionList.add(Extension.VIDEO_MPEG);
        sVideoExtensionList.add(Extension.VIDEO_MPG);
        sVideoExtensionList.add(Extension.VIDEO_MP4);
        sVideoExtensionList.add(Extension.VIDEO_M4V);
        sVideoExtensionList.add(Extension.VIDEO_3GP);
        sVideoExtensionList.add(Extension.VIDEO_3GPP);
        sVideoExtensionList.add(Extension.VIDEO_3G2);
        sVideoExtensionList.add(Extension.VIDEO_3GPP2);
        sVideoExtensionList.add(Extension.VIDEO_WMV);
        sVideoExtensionList.add(Extension.VIDEO_ASF);
        sVideoExtensionList.add(Extension.VIDEO_AVI);
        sVideoExtensionList.add(Extension.VIDEO_FLV);
        sVideoExtensionList.add(Extension.VIDEO_MKV);
        sVideoExtensionList.add(Extension.VIDEO_SDP);
        sVideoExtensionList.add(Extension.VIDEO_TS);
        sVideoExtensionList.add(Extension.VIDEO_PYV);
        sVideoExtensionList.add(Extension.VIDEO_MOV);
        sVideoExtensionList.add(Extension.VIDEO_SKM);
        sVideoExtensionList.add(Extension.VIDEO_K3G);
        sVideoExtensionList.add(Extension.VIDEO_AK3G);
        sVideoExtensionList.add(Extension.VIDEO_WEBM);
        sVideoExtensionList.add(Extension.VIDEO_MTS);
        sVideoExtensionList.add(Extension.VIDEO_M2TS);
        sVideoExtensionList.add(Extension.VIDEO_M2T);
        sVideoExtensionList.add(Extension.VIDEO_TRP);
        sVideoExtensionList.add(Extension.VIDEO_TP);
        // SM4 is added last here, and its table value is "video/vnd.sdrm-media.sm4".
        sVideoExtensionList.add(Extension.VIDEO_SM4);
    }

    /**
     * Fills a fresh list with the upper-case image extensions that isImageFile matches after
     * upper-casing its argument, both common formats and raw camera formats.
     */
    private static void createImageExtensionList(){
        sImageExtensionList = new ArrayList<String>();

        sImageExtensionList.add(Extension.IMAGE_JPG);
        sImageExtensionList.add(Extension.IMAGE_JPEG);
        sImageExtensionList.add(Extension.IMAGE_MY5);
        sImageExtensionList.add(Extension.IMAGE_GIF);
        sImageExtensionList.add(Extension.IMAGE_PNG);
        sImageExtensionList.add(Extension.IMAGE_BMP);
        sImageExtensionList.add(Extension.IMAGE_WBMP);
        sImageExtensionList.add(Extension.IMAGE_WEBP);
        sImageExtensionList.add(Extension.IMAGE_GOLF);

        // SVG counts as an image here; its table value is "image/svg+xml".
        sImageExtensionList.add(Extension.IMAGE_SVG);

        /* raw camera images */
        sImageExtensionList.add(Extension.IMAGE_RAF);
        sImageExtensionList.add(Extension.IMAGE_ORF);
        sImageExtensionList.add(Extension.IMAGE_ERF);
        sImageExtensionList.add(Extension.IMAGE_FFF);
        sImageExtensionList.add(Extension.IMAGE_CRW);
        sImageExtensionList.add(Extension.IMAGE_CR2);
        sImageExtensionList.add(Extension.IMAGE_CR3);
        sImageExtensionList.add(Extension.IMAGE_DNG);
        sImageExtensionList.add(Extension.IMAGE_MEF);
        sImageExtensionList.add(Extension.IMAGE_MOS);
        sImageExtensionList.add(Extension.IMAGE_PXN);
        sImageExtensionList.add(Extension.IMAGE_SRW);
        sImageExtensionList.add(Extension.IMAGE_PTX);
        sImageExtensionList.add(Extension.IMAGE_PEF);
        sImageExtensionList.add(Extension.IMAGE_RW2);
        sImageExtensionList.add(Extension.IMAGE_BAY);
        sImageExtensionList.add(Extension.IMAGE_TIF);
        sImageExtensionList.add(Extension.IMAGE_K25);
        sImageExtensionList.add(Extension.IMAGE_KDC);
        sImageExtensionList.add(Extension.IMAGE_DCS);
        sImageExtensionList.add(Extension.IMAGE_DCR);
        sImageExtensionList.add(Extension.IMAGE_DRF);
        sImageExtensionList.add(Extension.IMAGE_ARW);
        sImageExtensionList.add(Extension.IMAGE_SRF);
        sImageExtensionList.add(Extension.IMAGE_SR2);
        sImageExtensionList.add(Extension.IMAGE_CAP);
        sImageExtensionList.add(Extension.IMAGE_IIQ);
        sImageExtensionList.add(Extension.IMAGE_MRW);
        sImageExtensionList.add(Extension.IMAGE_X3F);
        sImageExtensionList.add(Extension.IMAGE_R3D);
        sImageExtensionList.add(Extension.IMAGE_NEF);
        sImageExtensionList.add(Extension.IMAGE_NRW);
    }

    /**
     * Fills a fresh list with the archive extensions that isCompressedFile matches after
     * upper-casing its argument; the table maps them to "application/zip", "application/enc" and
     * "application/java-archive".
     */
    private static void createCompressionExtensionList(){
        sCompressionExtensionList = new ArrayList<String>();

        sCompressionExtensionList.add(Extension.ARCHIVE_ZIP);
        sCompressionExtensionList.add(Extension.ARCHIVE_ENC);
        sCompressionExtensionList.add(Extension.ARCHIVE_JAR);
    }
}
