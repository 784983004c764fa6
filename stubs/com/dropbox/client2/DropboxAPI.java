// Stand-in for the Dropbox client: a small working replacement whose "server" is a folder on this
// machine (system property sosnotes.dropbox.root, default ${java.io.tmpdir}/sosnotes-dropbox).
package com.dropbox.client2;

import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxFileSizeException;
import com.dropbox.client2.exception.DropboxIOException;
import com.dropbox.client2.exception.DropboxPartialFileException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.exception.DropboxUnlinkedException;
import com.dropbox.client2.session.AbstractSession;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The account's files. Paths are Dropbox paths ("/SOS_Notes/folder/doc.pdf") resolved under the
 * root folder; the account's display name is the system property sosnotes.dropbox.account.
 */
public class DropboxAPI<SESS_T extends AbstractSession> {

    private static final String ROOT_PROPERTY = "sosnotes.dropbox.root";
    private static final String ACCOUNT_PROPERTY = "sosnotes.dropbox.account";

    /** Largest file one upload takes. */
    private static final long MAX_UPLOAD_SIZE = 150L * 1024 * 1024;

    /** A file or folder. */
    public static class Entry {
        public boolean isDir;

        private Entry(boolean isDir) {
            this.isDir = isDir;
        }
    }

    /** A link that shows a file or folder. */
    public static class DropboxLink {
        public String url;

        private DropboxLink(String url) {
            this.url = url;
        }
    }

    /** The linked account. */
    public static class Account {
        public String displayName;

        private Account(String displayName) {
            this.displayName = displayName;
        }
    }

    private final SESS_T mSession;

    public DropboxAPI(SESS_T session) {
        if (session == null) throw new IllegalArgumentException("'session' must be non-null");
        mSession = session;
    }

    public SESS_T getSession() {
        return mSession;
    }

    public Account accountInfo() throws DropboxException {
        assertLinked();
        return new Account(System.getProperty(ACCOUNT_PROPERTY, "Dropbox User"));
    }

    /** The entry at path; the listing arguments are not used. */
    public Entry metadata(String path, int fileLimit, String hash, boolean list, String rev)
            throws DropboxException {
        assertLinked();
        return new Entry(existing(path).isDirectory());
    }

    /** Creates the folder and its missing parents; 403 when something is already there. */
    public Entry createFolder(String path) throws DropboxException {
        assertLinked();
        File folder = resolve(path);
        if (folder.exists()) {
            throw new DropboxServerException(403, "There is already an item at '" + path + "'");
        }
        if (!folder.mkdirs()) {
            throw new DropboxIOException(new IOException("Cannot create " + folder));
        }
        return new Entry(true);
    }

    /** A file: link to the item in the root folder. */
    public DropboxLink share(String path) throws DropboxException {
        assertLinked();
        return new DropboxLink(existing(path).toURI().toString());
    }

    /**
     * Stores length bytes of the stream at path, replacing any file there and creating the missing
     * parent folders. The stored file appears whole or not at all.
     */
    public Entry putFileOverwrite(String path, InputStream is, long length, ProgressListener listener)
            throws DropboxException {
        assertLinked();
        if (length > MAX_UPLOAD_SIZE) {
            throw new DropboxFileSizeException("File too large to upload (" + length + " bytes)");
        }
        File target = resolve(path);
        if (target.isDirectory()) {
            throw new DropboxServerException(403, "There is a folder at '" + path + "'");
        }
        File parent = target.getParentFile();
        if (!parent.isDirectory() && !parent.mkdirs()) {
            throw new DropboxIOException(new IOException("Cannot create " + parent));
        }

        File part = null;
        try {
            part = File.createTempFile(".upload", ".part", parent);
            long sent = 0;
            try (OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[64 * 1024];
                while (sent < length) {
                    int n = is.read(buffer, 0, (int) Math.min(buffer.length, length - sent));
                    if (n < 0) throw new DropboxPartialFileException(sent);
                    out.write(buffer, 0, n);
                    sent += n;
                    if (listener != null) listener.onProgress(sent, length);
                }
            }
            Files.move(part.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            part = null;
            return new Entry(false);
        } catch (IOException e) {
            throw new DropboxIOException(e);
        } finally {
            if (part != null) part.delete();
        }
    }

    private void assertLinked() throws DropboxUnlinkedException {
        if (!mSession.isLinked()) throw new DropboxUnlinkedException();
    }

    /** The file at path, or a 404 when there is none. */
    private static File existing(String path) throws DropboxServerException {
        File file = resolve(path);
        if (!file.exists()) {
            throw new DropboxServerException(404, "Path '" + path + "' not found");
        }
        return file;
    }

    /** Maps a Dropbox path onto the root folder, refusing "." and ".." parts. */
    private static File resolve(String path) throws DropboxServerException {
        File file = new File(System.getProperty(ROOT_PROPERTY,
                new File(System.getProperty("java.io.tmpdir"), "sosnotes-dropbox").getPath()));
        file.mkdirs();
        if (path == null) throw new DropboxServerException(400, "No path");
        for (String part : path.split("/")) {
            if (part.isEmpty()) continue;
            if (part.equals(".") || part.equals("..")) {
                throw new DropboxServerException(400, "Invalid path '" + path + "'");
            }
            file = new File(file, part);
        }
        return file;
    }
}
