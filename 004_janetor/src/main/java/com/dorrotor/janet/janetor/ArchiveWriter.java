/*
 * Packs a configuration into a ZIP file at its resource path: six entries with no data, a
 * generated text entry built from configuration fields and serialized ProductDescriptor records,
 * then byte copies of up to three files. write opens zipStream, and every private helper writes
 * into that stream, so they only work after write has created it. Each method reads the static
 * ConfigPanelBase.sharedFlag, which decides the branches taken, and write itself can invert that
 * flag for the next caller.
 */
package com.dorrotor.janet.janetor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class ArchiveWriter
{
    private ZipOutputStream zipStream = null;
    private static final int bufferSize = 65536;

    public ArchiveWriter()
    {
    }

    public void write(ConfigEntryList activeConfig)
        throws IOException
    {
        // Snapshot taken before the flag may be inverted at the end, so the close decision below
        // uses the value seen on entry.
        boolean sharedFlag = ConfigPanelBase.sharedFlag;
        FileOutputStream outStream = new FileOutputStream(activeConfig.resourcePath);
        zipStream = new ZipOutputStream(outStream);
        ZipEntry dirEntry;
        // A putNextEntry followed directly by closeEntry stores an entry with no data; six such
        // entries come first in the archive.
        dirEntry = new ZipEntry(decrypt(""));
        zipStream.putNextEntry(dirEntry);
        zipStream.closeEntry();
        dirEntry = new ZipEntry(decrypt(""));
        zipStream.putNextEntry(dirEntry);
        zipStream.closeEntry();
        dirEntry = new ZipEntry(decrypt(""));
        zipStream.putNextEntry(dirEntry);
        zipStream.closeEntry();
        dirEntry = new ZipEntry(decrypt(""));
        zipStream.putNextEntry(dirEntry);
        zipStream.closeEntry();
        dirEntry = new ZipEntry(decrypt(""));
        zipStream.putNextEntry(dirEntry);
        zipStream.closeEntry();
        dirEntry = new ZipEntry(decrypt(""));
        zipStream.putNextEntry(dirEntry);
        zipStream.closeEntry();
        // The generated entry is written before any file copy, so it precedes them in the
        // archive's entry order.
        writeHeader(activeConfig);
        String targetEntryName = decrypt("");
        addFile(targetEntryName, activeConfig.entryName);

        // Unlike the entry above, foundPath and tag are stored under their bare file names by
        // addFileByName.
        addFileByName(activeConfig.foundPath);
        if (!sharedFlag)
        {
            if (activeConfig.tag != null && activeConfig.tag.length() > 0)
            {
                addFileByName(activeConfig.tag);
            }
            // Closing finishes the ZIP central directory and closes the file stream beneath it;
            // this runs only when the flag was clear on entry.
            zipStream.close();
        }
        if (com.dorrotor.util.settingsserialization.SerializationState.counter != 0)
        {
            // Inverted relative to the entry snapshot, so consecutive calls alternate the flag
            // whenever the counter is nonzero.
            ConfigPanelBase.sharedFlag = !sharedFlag;
        }
    }

    private void addFile(String entryPathName, String filePathName)
        throws IOException
    {
        copyFileToEntry(entryPathName, filePathName);
    }

    /**
     * Builds one string entry: activeConfig.loaded picks one of two header and trailer pairs,
     * fallbackPath is spliced in after fixed text, the trailer follows more fixed text, and the
     * serialized entries go near the end.
     */
    private void writeHeader(ConfigEntryList activeConfig)
        throws IOException
    {
        ZipEntry zipEntry = new ZipEntry(decrypt(""));
        String header;
        String entries;
        String trailer;
        entries = serializeEntries(activeConfig.entries);
        if (activeConfig.loaded)
        {
            header = decrypt("");
            trailer = decrypt("");
        }
        else
        {
            header = decrypt("");
            trailer = decrypt("");
        }
        header = (new StringBuffer()).append(header).append(decrypt(""))
					 .append(decrypt(""))
					 .append(activeConfig.fallbackPath)
					 .append(decrypt(""))
					 .append(decrypt(""))
					 .append(decrypt(""))
					 .append(decrypt(""))
					 .append(decrypt(""))
					 .append(decrypt(""))
					 .append(decrypt(""))
					 .append(decrypt(""))
					 .append(decrypt(""))
					 .append(decrypt(""))
					 .append(decrypt(""))
					 .append(decrypt(""))
					 .append(decrypt(""))
					 .append(decrypt(""))
					 .append(decrypt(""))
					 .append(trailer)
					 .append(decrypt(""))
					 .append(decrypt(""))
					 .append(decrypt(""))
					 .append(decrypt(""))
					 .append(entries)
					 .append(decrypt("")).toString();

        // getBytes() uses the platform default charset, so non-ASCII characters in fallbackPath or
        // descriptor fields encode differently across platforms.
        byte buffer[] = header.getBytes();
        zipStream.putNextEntry(zipEntry);
        zipStream.write(buffer, 0, buffer.length);
        zipStream.closeEntry();
    }

    /**
     * Each ProductDescriptor becomes a prefix, then its name, value, label and description each
     * wrapped in its own pair of constants, then a suffix; with the flag set only the first
     * descriptor is written, and the raw List must hold only ProductDescriptor or the iterator
     * throws ClassCastException.
     */
    private String serializeEntries(List activeEntries)
    {
        boolean sharedFlag = ConfigPanelBase.sharedFlag;
        StringBuffer buffer = null;
        buffer = new StringBuffer();
        if (sharedFlag || activeEntries != null)
        {
            ProductDescriptor descriptor;
            for (Iterator<ProductDescriptor> iter = activeEntries.iterator(); iter.hasNext();)
            {
                descriptor = iter.next();
                buffer.append(decrypt(""));
                buffer.append((new StringBuffer()).append(decrypt(""))
                                  .append(descriptor.name)
                                  .append(decrypt("")).toString());

                buffer.append((new StringBuffer()).append(decrypt(""))
                                  .append(descriptor.value)
                                  .append(decrypt("")).toString());

                buffer.append((new StringBuffer()).append(decrypt(""))
                                  .append(descriptor.label)
                                  .append(decrypt("")).toString());

                buffer.append((new StringBuffer()).append(decrypt(""))
                                  .append(descriptor.description)
                                  .append(decrypt("")).toString());

                buffer.append(decrypt(""));
                if (sharedFlag)
                {
                    break;
                }
            }
        }
        return buffer.toString();
    }

    private void addFileByName(String fileName)
        throws IOException
    {
        // File.getName drops the directory part, e.g. "/opt/app/lib/x.jar" gives "x.jar", which is
        // then given a fixed prefix.
        String shortFileName = (new File(fileName)).getName();
        String entryPathName = decrypt("") + shortFileName;
        copyFileToEntry(entryPathName, fileName);
    }

    /**
     * Streams the file in 64 KiB chunks into a new entry; a 150000-byte file is written as 65536,
     * 65536 and 18928 bytes, while with the flag set only the first chunk is written before
     * returning.
     */
    private void copyFileToEntry(String entryPathName, String filePathName)
        throws IOException
    {
        boolean sharedFlag = ConfigPanelBase.sharedFlag;
        byte buffer[] = new byte[65536];
        FileInputStream inputStream = new FileInputStream(filePathName);
        ZipEntry zipEntry = new ZipEntry(entryPathName);
        zipStream.putNextEntry(zipEntry);
        int bytesInBuffer = 0;
        // read returns -1 at end of file, which stops the loop; an empty file yields an entry with
        // no data.
        while ((bytesInBuffer = inputStream.read(buffer)) > 0)
        {
            zipStream.write(buffer, 0, bytesInBuffer);
            if (sharedFlag)
            {
                return;
            }
        }
        inputStream.close();
        zipStream.closeEntry();
    }

    // XOR-decodes an obfuscated string constant
    private static String decrypt(String s)
    {
        char[] chars = s.toCharArray();
        int i = 0;
        while (i < chars.length)
        {
            int key;
            // The key cycles through five values by index, e.g. index 7 gives 7 % 5 = 2 and key
            // 36; applying XOR twice with the same key restores the character.
            switch (i % 5)
            {
            case 0:
                key = 62;
                break;
            case 1:
                key = 42;
                break;
            case 2:
                key = 36;
                break;
            case 3:
                key = 39;
                break;
            default:
                key = 63;
                break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars);
    }
}
