/*
 * Maps file entries to drawable resource ids. getFileIcon picks a base icon from a numeric type,
 * and for files it replaces that icon with the one registered for the file's extension in iconMap
 * when such an entry exists. Unknown types with unknown extensions give 0.
 */
package app.backup2;

import android.text.TextUtils;

import app.resources.DrawableIds;

import java.util.HashMap;
import java.util.Locale;

public class FileIconMapper{
    /**
     * Keys are upper-case extensions without the dot. getExtensionIcon upper-cases the extension
     * before looking it up, so any key added through putIcon must be upper-case to match.
     */
    public static HashMap<String, Integer> iconMap = new HashMap<>();

    static{
        putIcon("TXT", DrawableIds.ic_file_txt_normal);
        putIcon("CHM", DrawableIds.ic_file_chm_normal);
        putIcon("DOC", DrawableIds.ic_file_word_normal);
        putIcon("LOG", DrawableIds.ic_file_log_normal);
        putIcon("APK", DrawableIds.ic_file_program_normal);
        putIcon("PDF", DrawableIds.ic_file_pdf_normal);
        putIcon("PPT", DrawableIds.ic_file_ppt_normal);
        putIcon("XLSL", DrawableIds.ic_file_xlsl_normal);
        putIcon("XML", DrawableIds.ic_file_xml_zip);
        putIcon("VCF", DrawableIds.ic_file_vcard_zip);
        putIcon("HTML", DrawableIds.ic_file_html_normal);
        putIcon("AMR", DrawableIds.ic_file_music_amr);
        putIcon("APE", DrawableIds.ic_file_music_ape);
        putIcon("FLAC", DrawableIds.ic_file_music_flac);
        putIcon("MP3", DrawableIds.ic_file_music_mp3);
        putIcon("M4A", DrawableIds.ic_file_music_m4a);
        putIcon("WAV", DrawableIds.ic_file_music_wav);
        putIcon("WMA", DrawableIds.ic_file_music_wma);
    }

    public static void putIcon(String extension, int icon) {
        iconMap.put(extension, icon);
    }

    /**
     * @param type      根据type定义，取得相应的type
     * @param filePath  路径、文件名或文件夹名称
     * @param isDir     是否是文件夹
     * @return          需要获取的图片的资源的ID
     */
    public static int getFileIcon(int type, String filePath, boolean isDir) {
        int res = 0;

        switch (type) {

            case 503:
            case 512:
                res = DrawableIds.icon_picture;
                break;

            case 505:
            case 514:
                res = DrawableIds.ic_play_default;
                break;

            // For these types a folder gets its own folder-style icon and a file gets the matching
            // file icon, which an extension match below may still replace.
            case 5065:
                res = isDir ? DrawableIds.icon_package : DrawableIds.ic_file_compress_normal;
                break;

            case 5061:
                res = isDir ? DrawableIds.xls : DrawableIds.ic_file_xlsl_normal;
                break;

            case 5062:
                res = isDir ? DrawableIds.doc : DrawableIds.ic_file_word_normal;
                break;

            case 5063:
                res = isDir ? DrawableIds.ppt : DrawableIds.ic_file_ppt_normal;
                break;

            case 5064:
                res = isDir ? DrawableIds.pdf : DrawableIds.ic_file_pdf_normal;
                break;

            case 504:
            case 513:
                res = DrawableIds.ic_classify_music;
                break;

            case 515:
            case 5066:
                res = isDir ? DrawableIds.doc_other : DrawableIds.ic_file_compress_normal;
                break;

            default:
                break;
        }

        // For files the extension beats the type: type 5062 with "report.pdf" first picks the word
        // icon, then PDF finds the pdf icon and wins. Folders keep the type icon, and so does a
        // file whose extension is not in the map.
        if(!isDir) {
            int resExt = getExtensionIcon(filePath);
            if(resExt != 0){
                res = resExt;
            }
        }

        return res;
    }

    public static int getExtensionIcon(String pathOrName) {
        if(TextUtils.isEmpty(pathOrName)){
            return 0;
        }

        // Only the text after the last dot counts: "a.tar.gz" looks up GZ and returns 0,
        // "notes.txt" finds TXT, and a name ending in a dot looks up an empty key.
        int index = pathOrName.lastIndexOf(".");
        if(index < 0){
            return 0;
        }

        // Locale.ENGLISH keeps upper-casing independent of the device language, so a letter such
        // as i always becomes I.
        Integer resId = iconMap.get(pathOrName.substring(index + 1).toUpperCase(Locale.ENGLISH));
        if(resId != null){
            return resId;
        }

        return 0;
    }
}
