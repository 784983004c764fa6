package com.renvedex.sosnotes.tools;

import java.util.regex.Pattern;

public class ExportTool {

    public static String PATH_ESC_PATTERN = "[#%@%!()/\"'+*ï¿½ï¿½?:,=<>&ï¿½ï¿½$;.{}]+"; // pattern of the excaped characters
    public static String URL_ESC_PATTERN = "[\\s]+";
    

    /**
     * Replaces some characters before creating the file document or the folder.
     */
    public static String escapePathFilter(String path) {
        
        String _escPath = ""; // escaped name
        // Splitting on runs of the listed characters and joining the pieces drops each run instead
        // of replacing it, e.g. "a/b.c" becomes "abc".
        Pattern splitter = Pattern.compile(PATH_ESC_PATTERN); // RegEx : patterns
        String[] result = splitter.split(path); // RegEx : process
        for (String s : result){
            _escPath=_escPath.concat(s);
        }
        
        return _escPath; // return the escaped folder or document name
    } 
    
    /**
     * Replaces some characters for URL
     */
    public static String escapeURLFilter(String path) {
        
        // Only the space character changes, e.g. "my notes" becomes "my_notes"; tabs and other
        // whitespace are kept.
        String _escUrl = path.replace(" ", "_"); // escaped name by replacing blanks with _
        return _escUrl;

    }
}
