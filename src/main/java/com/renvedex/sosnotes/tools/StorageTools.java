/*
 * Keeps the app's files on disk in three places. Named subfolders of .pdf documents sit under a
 * public root folder on external storage. A hidden .tmp folder holds loose .jpg pages and numbered
 * "$Note_NN" work folders. An app-private favorites folder holds small ".sym" link files named
 * folder.title. Most methods build their paths through rootFolder/initFolder or
 * rootPrivateFolder/initPrivateFolder, and those create any missing directory, so even existence
 * checks and listings can leave new empty folders behind. Deleting a document or picking a new
 * name for one also checks or removes the favorite link with the same folder and title.
 */
package com.renvedex.sosnotes.tools;

import android.content.Context;
import android.os.Environment;

import com.renvedex.sosnotes.FileRecord;
import com.renvedex.sosnotes.FolderRecord;
import com.renvedex.sosnotes.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

public class StorageTools {

	private final static String TAG = "StorageTools";
	
	public static String OPTISCAN_ROOT_FOLDER = "SOS_Notes";
	public static String OPTISCAN_DROPBOX_FOLDER = "/SOS_Notes/";
	public static String OPTISCAN_TEMP_HIDDEN_FOLDER = ".tmp";
	public static String OPTISCAN_DOCUMENT_EXT = ".pdf";
	/**
	 * Work folder names are zero-padded to two digits: index 1 gives "$Note_01", and 100 gives
	 * "$Note_100". ListOfDirInTmpFolder finds them by the prefix below.
	 */
	public static String OPTISCAN_TEMP_FORMAT = "$Note_%02d";
	public static String OPTISCAN_TEMP_FORMAT_START = "$Note_";
	
	public static String FILE_PROPERTIES_FORMAT = "%s - %d KB";
	public static String BOOKMARK_PROPERTIES_FORMAT = "%s - %s";
	
	public static String OPTISCAN_FAVORITE_FOLDER = "favorites";
	public static String OPTISCAN_SETTINGS_FOLDER = "settings";
	public static String OPTISCAN_SYMLINK_EXT = ".sym";

	/**
	 * The regex matches one or more dots, so "Work.Report.sym" splits into "Work", "Report" and
	 * "sym" in listOfBookmarkOf3Days.
	 */
	public static String SYMLINK_ESC_PATTERN = "[.]+";
	public static String OPTISCAN_SYMLINK_SEP = ".";
	
	/**
	 * Stays null until initDefaultFolder has run with a Context, so getDefaultFolder returns null
	 * before that.
	 */
	private static String optiscan_default_folder = null;
	public static String getDefaultFolder() {
		return optiscan_default_folder;
	}
	
	public static void initDefaultFolder(Context context) {
		optiscan_default_folder = context.getResources().getString(R.string.storage_initialfolder);
	}

	/**
	 * Returns the absolute path of SOS_Notes under external storage and creates it if it is
	 * absent. The path is returned even if mkdir does not succeed. The result is null only when
	 * something that is not a directory already has that name.
	 */
	public static String rootFolder() {
		String _defaultFolder = null;
		File externalPath = Environment.getExternalStorageDirectory();
		File appFiles = new File(
				externalPath.getAbsolutePath() + "/"
						+ OPTISCAN_ROOT_FOLDER + "/");
		if ((appFiles.exists() == true) && (appFiles.isDirectory() == true)) {
			_defaultFolder = appFiles.getAbsolutePath();
		} else if (appFiles.exists() == false) {
			appFiles.mkdir();
			_defaultFolder = appFiles.getAbsolutePath();
		}
		return _defaultFolder;
	}
	
	/**
	 * Same rule as rootFolder, one level down. It returns rootFolder()/folder and creates it when
	 * missing.
	 */
	public static String initFolder(String folder) {
		String _initFolder = null;
		File _rootFolder = new File(rootFolder() + "/"
								+ folder + "/" );
		if ((_rootFolder.exists() == true) && (_rootFolder.isDirectory() == true)) {
			_initFolder = (_rootFolder).getAbsolutePath();
		} else if (_rootFolder.exists() == false) {
			_rootFolder.mkdir();
			_initFolder = _rootFolder.getAbsolutePath();
		}
		return _initFolder;		
	}
	
	/**
	 * Unlike initFolder, this check never creates the folder.
	 */
	public static boolean IsFolder(String folderName) {
		File tmpFolder = new File(rootFolder() + "/"
				+ folderName + "/" );
		return ((tmpFolder.exists() == true) && (tmpFolder.isDirectory() == true));
	}
	
	/**
	 * Only regular files are deleted; subdirectories and their contents stay.
	 */
	public static void cleanFolder(String folder) {
		
		File _rootFolder = new File(initFolder(folder));
		
		if ((_rootFolder.exists() == true) && (_rootFolder.isDirectory() == true)) {
			// Get all files
			File [] arFiles = _rootFolder.listFiles((FileFilter)null);
			
			for (File _file : arFiles) {
				if (_file.isFile()) {
					_file.delete();
				}
			}
		}
	}
	
	/**
	 * Each file's title is its name without the last four characters, so "Trip.pdf" gives "Trip".
	 * That favorite link is removed before the file itself.
	 */
	public static void cleanDocFolder(Context context, String folder) {
		File _rootFolder = new File(initFolder(folder));
		
		if ((_rootFolder.exists() == true) && (_rootFolder.isDirectory() == true)) {
			// Get all files
			File [] arFiles = _rootFolder.listFiles((FileFilter)null);
			
			for (File _file : arFiles) {
				String docName = _file.getName();
				String title = docName.substring(0, docName.length() - 4);
				if (_file.isFile()) {
					deleteSymLinkFile(context, folder, title);
					_file.delete();
				}
			}
		}		
	}
	
	/**
	 * File.delete removes only an empty directory, so a folder that still holds files gives false.
	 * A missing folder is first created by initFolder and then deleted, which gives true.
	 */
	public static boolean removeFolder(String folder) {
		File _rootFolder = new File(initFolder(folder));
		if ((_rootFolder.exists() == true) && (_rootFolder.isDirectory() == true)) {
			return _rootFolder.delete();
		}		
		return false;
	}	
	
	/**
	 * Counts up from 1 until "$Note_NN" is free inside .tmp, then creates it. It returns only the
	 * bare name; callers join it to the .tmp path themselves.
	 */
	public static String newTmpFolder() {
		String tmpFolderName;
		int Index = 1;
		tmpFolderName = String.format(OPTISCAN_TEMP_FORMAT, Index);
		File tmpFolder = new File(initFolder(OPTISCAN_TEMP_HIDDEN_FOLDER) + "/" + tmpFolderName);
		while (tmpFolder.exists()) {
			Index++;
			tmpFolderName = String.format(OPTISCAN_TEMP_FORMAT, Index);
			tmpFolder = new File(initFolder(OPTISCAN_TEMP_HIDDEN_FOLDER) + "/" + tmpFolderName);			
		}
		if (tmpFolder.exists() == false) {
			tmpFolder.mkdir();
		}
		
		return tmpFolderName;
	}
	
	/**
	 * File.delete fails on a non-empty directory, so cleanTmpFolder has to empty the folder first.
	 */
	public static void deleteTmpFolder(String tmpFolderName) {
		File tmpFolder = new File(initFolder(OPTISCAN_TEMP_HIDDEN_FOLDER) + "/" + tmpFolderName);
		if ( (tmpFolder.exists() == true) && (tmpFolder.isDirectory() == true) ) {
			tmpFolder.delete();
		}
	}
	
	public static void cleanTmpFolder(String tmpFolderName) {
		File tmpFolder = new File(initFolder(OPTISCAN_TEMP_HIDDEN_FOLDER) + "/" + tmpFolderName);
		if ( (tmpFolder.exists() == true) && (tmpFolder.isDirectory() == true) ) {
			// Get all files
			File [] arFiles = tmpFolder.listFiles((FileFilter)null);
			
			for (File _file : arFiles) {
				if (_file.isFile()) {
					_file.delete();
				}
			}
		}
	}	
	
	public static boolean IsTmpFolder(String tmpFolderName) {
		File tmpFolder = new File(initFolder(OPTISCAN_TEMP_HIDDEN_FOLDER) + "/" + tmpFolderName);
		return ( (tmpFolder.exists() == true) && (tmpFolder.isDirectory() == true) );
	}
	
	/**
	 * Returns the bare .jpg file names, not full paths. An absent folder gives an empty list.
	 */
	public static ArrayList<String> ListOfPagesInTmpFolder(String tmpFolderName) {
		ArrayList<String> arPages = new ArrayList<String>();
		File tmpFolder = new File(initFolder(OPTISCAN_TEMP_HIDDEN_FOLDER) + "/" + tmpFolderName);
		if ( (tmpFolder.exists() == true) && (tmpFolder.isDirectory() == true) ) {
			// Get all files
			File [] arFiles = tmpFolder.listFiles((FileFilter)null);
			
			if (arFiles == null) {
				return arPages;
			}
			for (File _docFile : arFiles) {
				if (_docFile.isFile()) {
					String _name = _docFile.getName();
					if (_name.endsWith(".jpg")) {
						arPages.add(_name);
					}
				}
			}
			// listFiles gives no set order; pages go by name
			Collections.sort(arPages);
		}
		
		return arPages;
	}
	
	/**
	 * Lists only the loose .jpg pages in .tmp itself, not those in the $Note_ work folders, and
	 * does not sort them.
	 */
	public static ArrayList<String> ListOfPagesInRootTmpFolder() {
		ArrayList<String> arPages = new ArrayList<String>();
		File tmpFolder = new File(initFolder(OPTISCAN_TEMP_HIDDEN_FOLDER));
		if ( (tmpFolder.exists() == true) && (tmpFolder.isDirectory() == true) ) {
			// Get all files
			File [] arFiles = tmpFolder.listFiles((FileFilter)null);
			
			for (File _docFile : arFiles) {
				if (_docFile.isFile()) {
					String _name = _docFile.getName();
					if (_name.endsWith(".jpg")) {
						arPages.add(_name);
					}
				}
			}
		}
		
		return arPages;
	}	
	
	public static ArrayList<String> ListOfDirInTmpFolder() {
		ArrayList<String> arDirs = new ArrayList<String>();
		File tmpFolder = new File(initFolder(OPTISCAN_TEMP_HIDDEN_FOLDER));
		if ( (tmpFolder.exists() == true) && (tmpFolder.isDirectory() == true) ) {
			// Get all files
			File [] arFiles = tmpFolder.listFiles((FileFilter)null);
			
			for (File _docFile : arFiles) {
				if (_docFile.isDirectory()) {
					String _name = _docFile.getName();
					if (_name.startsWith(OPTISCAN_TEMP_FORMAT_START)) {
						arDirs.add(_name);
					}
				}
			}
		}
		
		return arDirs;
	}		
	
	/**
	 * Moves .tmp/page.jpg into .tmp/tmpFolderName/page.jpg. The name may be given with or without
	 * ".jpg"; "p3" and "p3.jpg" both mean p3.jpg.
	 */
	public static boolean movePagesToTmpFolder(String filename, String tmpFolderName) {
		File pageFile ;
		if (filename.endsWith(".jpg")) {
			pageFile = new File(initFolder(OPTISCAN_TEMP_HIDDEN_FOLDER) + "/" + filename);
		} else {
			pageFile = new File(initFolder(OPTISCAN_TEMP_HIDDEN_FOLDER) + "/" + filename + ".jpg");
		}
		File newPageFile ;
		if (filename.endsWith(".jpg")) {
			newPageFile = new File(initFolder(OPTISCAN_TEMP_HIDDEN_FOLDER) + "/" + tmpFolderName + "/" + filename);			
		} else {
			newPageFile = new File(initFolder(OPTISCAN_TEMP_HIDDEN_FOLDER) + "/" + tmpFolderName + "/" + filename + ".jpg");			
		}
		
		// First delete if it exists
		if ((newPageFile.exists()==true) && (newPageFile.isFile()==true)) {
			newPageFile.delete();
		}
		if ((pageFile.exists()==true) && (pageFile.isFile()==true)) {
			pageFile.renameTo(newPageFile);
		}
		
		// If the source page was missing, the old target has already been deleted, and the result
		// is false.
		return (newPageFile.exists());
	}
	
	/**
	 * Builds names of the form title_yyyy-MM-dd_NN from the resource title and today's date. NN
	 * starts at 01 and goes up while a name is taken.
	 */
	public static String newDocumentName(Context context, String folder) {
		String initialStr = context.getResources().getString(R.string.storage_initialtitle);
		String strDate;
		Date date = new Date();
		SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		strDate = sdformat.format(date);
		int index=1;
        boolean found= true;
		String newName = String.format(Locale.getDefault(), "%s_%s_%02d", initialStr, strDate, index);
        while (found) {
            // A name counts as taken if the folder holds title.pdf or a favorite link
            // folder.title.sym exists. A link left behind by a deleted document still blocks its
            // name.
            found = IsDocumentExists(folder, newName);
            if (!found) found= IsSymLinkFile(context, folder,newName);
            if (found) {
                index++;
                newName = String.format(Locale.getDefault(), "%s_%s_%02d",initialStr, strDate, index );
            }
        }
        return newName;
    }


	
	/**
	 * Renames prevFolder/prevTitle.pdf to nextFolder/title.pdf. Favorite links are not touched, so
	 * a link for the old folder and title stays as it was.
	 */
	public static boolean moveDocument(String prevFolder, String prevTitle, String nextFolder, String title) {
		File docFile = new File(initFolder(nextFolder) + "/" + title + OPTISCAN_DOCUMENT_EXT);
		File tmpFile = new File(initFolder(prevFolder) + "/" + prevTitle + OPTISCAN_DOCUMENT_EXT);
		
		// First delete if it exists
		if ((docFile.exists()==true) && (docFile.isFile()==true)) {
			docFile.delete();
		}
		if ((tmpFile.exists()==true) && (tmpFile.isFile()==true)) {
			tmpFile.renameTo(docFile);
		}
		
		return (docFile.exists());		
	}
	
	/**
	 * Goes through initFolder, so checking a folder that does not exist creates it empty.
	 */
	public static boolean IsDocumentExists(String folder, String title) {
		boolean docExists = false;
		File docFile = new File(initFolder(folder) + "/" + title + OPTISCAN_DOCUMENT_EXT);
		if ((docFile.exists()==true) && (docFile.isFile()==true)) {
			docExists = true;
		}
		
		return docExists;
	}
	
	public static boolean deleteDocument(Context context, String folder, String title) {
		boolean docDeleted = false;
		File docFile = new File(initFolder(folder) + "/" + title + OPTISCAN_DOCUMENT_EXT);

		// First delete if it exists
		if (docFile.exists()) {
			// The favorite link is removed before the file is deleted, and it stays removed even
			// if the file delete then fails.
			deleteSymLinkFile(context, folder, title);
			if (docFile.delete()) {
				docDeleted = true;
			}
		}
		return docDeleted;
	}
	
	/**
	 * Returns e.g. "<medium date> - 1 KB" for a 1500-byte file, because the size is divided by
	 * 1024 as a whole number. Files under 1024 bytes show 0 KB. The result is null when there is
	 * no such file.
	 */
	public static String documentProperties(String folder, String filename) {
		String properties = null;
		Date lastModified;
		File docFile = new File(initFolder(folder) + "/" + filename);
		if ((docFile.exists()==true) && (docFile.isFile()==true)) {
			lastModified = new Date(docFile.lastModified());
			DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);	
			String dateString = dateFormat.format(lastModified);
			long fileSize = docFile.length();
			properties = String.format(FILE_PROPERTIES_FORMAT, dateString, fileSize/1024);
		}		
		return properties;
	}

	/**
	 * The parameter order here is filename then folder, the reverse of documentProperties.
	 */
	public static String documentDate(String filename, String folder) {
		String dateString = null;
		Date lastModified;
		File docFile = new File(initFolder(folder) + "/" + filename);
		if ((docFile.exists()==true) && (docFile.isFile()==true)) {
			lastModified = new Date(docFile.lastModified());
			DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);	
			dateString = dateFormat.format(lastModified);
		}		
		return dateString;
	}
	
	/**
	 * Builds one FolderRecord per visible subfolder of the root folder. Hidden entries such as
	 * ".tmp" are skipped because their names start with a dot.
	 */
	public static ArrayList<FolderRecord> ListOfFolders(Context context) {

		ArrayList<FolderRecord> arFolders = new ArrayList<FolderRecord>();
		File _rootFolder = new File(rootFolder());
		
		String strDocFormat = context.getResources().getString(R.string.case_document);
		String strDocsFormat = context.getResources().getString(R.string.case_documents);
		String information;
		
		if ((_rootFolder.exists() == true) && (_rootFolder.isDirectory() == true)) {
			// Get all folders
			File [] arFiles = _rootFolder.listFiles((FileFilter)null);
			
			// Sort folders by name
			Arrays.sort(arFiles, new Comparator<File>(){
				public int compare(File f1, File f2)
				{
					return f1.getName().compareTo(f2.getName());
				} });			
			
			// Iterate over all folders
			for (File _dir : arFiles) {
				if ( (_dir.isDirectory() == true) && (_dir.isHidden() == false) ) {
					// The count covers every entry in the folder, including subfolders and files
					// that are not .pdf.
					int nbDoc = _dir.listFiles((FileFilter)null).length;
					// Zero and one both use the singular format string from resources; two or more
					// use the plural one.
					if (nbDoc <= 1) {
						information = String.format(strDocFormat, nbDoc);
					} else {
						information = String.format(strDocsFormat, nbDoc);
					}
					FolderRecord folder = new FolderRecord(_dir.getName(), information, nbDoc);
					arFolders.add(folder);
				}
			}			
		}
		return arFolders;
	}
	
	/**
	 * Only .pdf files are listed. Each title is the name without its last four characters, and the
	 * size text follows the same rule as documentProperties.
	 */
	public static ArrayList<FileRecord> ListOfDocumentInFolder(Context context, String folder) {
		ArrayList<FileRecord> arDocuments = new ArrayList<FileRecord>();
		Date lastModified;
		File rootFolder = new File(initFolder(folder));
		if ((rootFolder.exists() == true) && (rootFolder.isDirectory() == true)) {
			// Get all files
			File [] arFiles = rootFolder.listFiles((FileFilter)null);

			// Sort files by name
			Arrays.sort(arFiles, new Comparator<File>(){
				public int compare(File f1, File f2)
				{
					return f1.getName().compareTo(f2.getName());
				} });			
			
			// Iterate over all files
			for (File _docFile : arFiles) {
				if (_docFile.isFile()) {
					String _name = _docFile.getName();
					if (_name.endsWith(OPTISCAN_DOCUMENT_EXT)) {
						lastModified =  new Date(_docFile.lastModified());
						String dateString = DateFormat.getDateInstance(DateFormat.MEDIUM).format(lastModified);
						long fileSize = _docFile.length();
						String properties = String.format(FILE_PROPERTIES_FORMAT, dateString, fileSize/1024);
						String title = (_docFile.getName()).substring(0, _name.length() - 4);						
						// Documents listed here always get false as the last argument;
						// listOfBookmarkOf3Days passes true when the target file is gone.
						FileRecord file = new FileRecord(folder, title, properties, false);
						arDocuments.add(file);
					}
				}
			}
		}
		return arDocuments;
	}
	
	/**
	 * Keeps the order of the folders list, with each folder's documents in name order.
	 */
	public static ArrayList<FileRecord> ListOfDocumentsFromFolders(Context context, ArrayList<FolderRecord> folders) {
		ArrayList<FileRecord> documents = new ArrayList<>();
		for (FolderRecord folder : folders) {
			documents.addAll(ListOfDocumentInFolder(context, folder.getFolderName()));
		}

		return documents;
	}
	
	/**
	 * Reads the favorite links in descending name order and builds a FileRecord from each name's
	 * folder and title. Expired links are deleted from disk on the way.
	 */
	public static ArrayList<FileRecord> listOfBookmarkOf3Days(Context context) {
		ArrayList<FileRecord>  arBookmarks = new ArrayList<FileRecord> ();
		Date lastModified;
		File favoriteFolder = new File(initPrivateFolder(context, OPTISCAN_FAVORITE_FOLDER));
		if ((favoriteFolder.exists() == true) && (favoriteFolder.isDirectory() == true)) {

			// Get all favorite files
			File [] arFiles = favoriteFolder.listFiles((FileFilter)null);
			
			// Sort favorite files by name, descending
			Arrays.sort(arFiles, new Comparator<File>() {
				public int compare(File f1, File f2) {
					return f2.getName().compareTo(f1.getName());
				} });
			
			Pattern splitter = Pattern.compile(SYMLINK_ESC_PATTERN);

			// Iterate over all favorite files
			for (File _favFile : arFiles) {
				if (_favFile.isFile()) {					
					String _name = _favFile.getName();
					if (_name.endsWith(OPTISCAN_SYMLINK_EXT)) {
						String[] result = splitter.split(_name);
						// With "Work.Report.sym", the folder is "Work" and the title is "Report",
						// the first two parts of the split.
						String title = result[1];
						String folder = result[0];
						lastModified =  new Date(_favFile.lastModified());
						DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);	
						String dateString = dateFormat.format(lastModified);
						String properties = String.format(BOOKMARK_PROPERTIES_FORMAT, folder, dateString);
						
						// initFolder creates the document's folder if it no longer exists, so the
						// existence check below runs against an empty folder.
						File _docFile = new File(initFolder(folder) + "/" + title + OPTISCAN_DOCUMENT_EXT);
						
						FileRecord file;
						if (_docFile.exists()==false) {							
							file = new FileRecord(folder, title, properties, true);
						} else {
							file = new FileRecord(folder, title, properties, false);
						}
						
						// Delete favorites last modified a day or more ago, keep the others
						int days = Utils.getSignedDiffInDays(lastModified, new Date());
						// Utils.getSignedDiffInDays is not shown here. Links with a result of 1 or
						// more are removed, and they do not appear in the returned list.
						if (days >= 1) {
							_favFile.delete();
						} else {
							arBookmarks.add(file);
						}
					}	
				}
			}
		}		
		return arBookmarks;
	}

	
	/**
	 * Same create-if-missing rule as rootFolder, but under the app's own external files directory
	 * instead of public storage.
	 */
	public static String rootPrivateFolder(Context context) {
		String _defaultSymLinkFolder = null;
		File symFiles = new File(context.getExternalFilesDir(null) + "/" + OPTISCAN_ROOT_FOLDER + "/");
		if ((symFiles.exists() == true) && (symFiles.isDirectory() == true)) {
			_defaultSymLinkFolder = symFiles.getAbsolutePath();
		} else if (symFiles.exists() == false) {
			symFiles.mkdir();
			_defaultSymLinkFolder = symFiles.getAbsolutePath();
		}
		return _defaultSymLinkFolder;
	}

	/**
	 * Returns rootPrivateFolder()/folder, created when absent. Favorite links live in its
	 * "favorites" subfolder.
	 */
	public static String initPrivateFolder(Context context, String folder) {
		String _initSymLinkFolder = null;
		File symFiles = new File(rootPrivateFolder(context) + "/" + folder + "/" );
		if ((symFiles.exists() == true) && (symFiles.isDirectory() == true)) {
			_initSymLinkFolder = (symFiles).getAbsolutePath();
		} else if (symFiles.exists() == false) {
			symFiles.mkdir();
			_initSymLinkFolder = symFiles.getAbsolutePath();
		}
		return _initSymLinkFolder;
	}
	
	/**
	 * Like removeFolder, this gives true only if the directory is empty; a missing folder is
	 * created first and then deleted.
	 */
	public static boolean removePrivateFolder(Context context, String folder) {
		File symFiles = new File(initPrivateFolder(context, folder));
		if ((symFiles.exists() == true) && (symFiles.isDirectory() == true)) {
			return symFiles.delete();
		}		
		return false;
	}		
	
	/**
	 * The link file is favorites/folder.title.sym, and its content is the given path.
	 */
	public static boolean addSymLinkFile(Context context, String folder, String title, String path) {
		// An existing link is never overwritten, and the method returns true for it as well. The
		// path is written in the default charset, which destinationSymLinkFile uses to read it
		// back. A link whose write fails is removed, and false is returned.
		File symFiles = new File(initPrivateFolder(context, OPTISCAN_FAVORITE_FOLDER) + "/" + folder + OPTISCAN_SYMLINK_SEP + title + OPTISCAN_SYMLINK_EXT);
		if (symFiles.exists()==false) {
			try (OutputStreamWriter outWriter = new OutputStreamWriter(new FileOutputStream(symFiles), Charset.defaultCharset())) {
				outWriter.write(path);
			} catch (Exception e) {
				e.printStackTrace();
				symFiles.delete();
			}			
		}

		return symFiles.exists()!=false;
	}	
	
	/**
	 * Only the first line of the link file is returned. The result is null when the link is
	 * absent, the file is empty, or reading throws.
	 */
	public static String destinationSymLinkFile(Context context, String folder, String title) {
		String destPath = null;
		File symFiles = new File(initPrivateFolder(context, OPTISCAN_FAVORITE_FOLDER) + "/" + folder + OPTISCAN_SYMLINK_SEP + title + OPTISCAN_SYMLINK_EXT);
		if (symFiles.exists()) {
			try (BufferedReader buffer = new BufferedReader(new InputStreamReader(new FileInputStream(symFiles), Charset.defaultCharset()))) {
				destPath = buffer.readLine();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return destPath;
	}

	/**
	 * Checks only that the link file exists and does not read its content.
	 */
	public static boolean IsSymLinkFile(Context context, String folder, String title) {
		File symFiles = new File(initPrivateFolder(context, OPTISCAN_FAVORITE_FOLDER) + "/" + folder + OPTISCAN_SYMLINK_SEP + title + OPTISCAN_SYMLINK_EXT);
		return symFiles.exists();	
	}		
	
	/**
	 * Gives false both when no link exists and when the delete fails.
	 */
	public static boolean deleteSymLinkFile(Context context, String folder, String title) {
		File symFiles = new File(initPrivateFolder(context, OPTISCAN_FAVORITE_FOLDER) + "/" + folder + OPTISCAN_SYMLINK_SEP + title + OPTISCAN_SYMLINK_EXT);
		if (symFiles.exists()) {
			return symFiles.delete();
		}
		return false;
	}	
	
	/**
	 * The extension is appended as given, so callers pass the dot too, e.g. ".jpg". The folder is
	 * resolved under the public root folder, not under .tmp.
	 */
	public static boolean deleteFile(String folder, String pagename, String ext) {
		File tmpFiles = new File(initFolder(folder) + "/" + pagename + ext);
		if (tmpFiles.exists()) {
			return tmpFiles.delete();
		}
		return false;
	}	
}
