/*
 * Adapts a RandomAccessFile to the PDF library's Document.PDFStream interface, read-only. open
 * must succeed before any other call. After that, each call catches every exception and returns 0
 * or does nothing, so a failed call reads as zero. After close the field is null, and later calls
 * land in those catch blocks the same way.
 */
package com.renvedex.sosnotes.tools;

import com.radaee.pdf.Document;

import java.io.RandomAccessFile;

public class PDFFileStream implements Document.PDFStream
{
        private RandomAccessFile m_impl;

        public boolean open(String path)
        {
                try {
                        // Read-only, as writeable() says: a missing or unreadable file returns
                        // false.
                        m_impl = new RandomAccessFile(path, "r");
                        return true;
                }
                catch(Exception e) {
                        return false;
                }
        }
        public void close()
        {
                try {
                        m_impl.close();
                }
                catch(Exception e) {
                }
                m_impl = null;
        }
        public boolean writeable() { return false; }
        public int get_size()
        {
                try {
                        // The cast keeps only the low 32 bits, so a length past Integer.MAX_VALUE
                        // can come out negative; that case is clamped to 0.
                        int len = (int)m_impl.length();
                        if( len < 0 )
                                len = 0;
                        return len;
                }
                catch(Exception e) {
                        return 0;
                }
        }
        public int read(byte []buf)
        {
                try {
                        int count = m_impl.read(buf);
                        // RandomAccessFile.read returns -1 at end of file, which is reported here
                        // as 0 bytes read.
                        if( count < 0 )
                                count = 0;
                        return count;
                }
                catch(Exception e) {
                        return 0;
                }
        }
        public int write(byte []buf)
        {
                try {
                        // The file was opened in mode "r", so write throws and this returns 0, in
                        // line with writeable().
                        m_impl.write(buf);
                        return buf.length;
                }
                catch(Exception e) {
                        return 0;
                }
        }
        public void seek(int pos)
        {
                try {
                        // A negative position makes seek throw; the error is swallowed and the
                        // file pointer stays where it was.
                        m_impl.seek(pos);
                }
                catch(Exception e) {
                }
        }
        public int tell()
        {
                try {
                        int pos = (int)m_impl.getFilePointer();
                        if( pos < 0 )
                                pos = 0;
                        return pos;
                }
                catch(Exception e) {
                        return 0;
                }
        }
}
