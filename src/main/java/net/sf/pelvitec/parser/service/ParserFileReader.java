package net.sf.pelvitec.parser.service;

import java.io.IOException;
import java.io.Reader;

/**
 * Reads the characters of a parser input file one by one, keeping the line and the column of the
 * last character read (both from 1).
 */
public class ParserFileReader {

    private final Reader reader;
    private final String fileName;
    /**
     * Lines count from 1; the column stays 0 until the first character is read.
     */
    private int lineNumber = 1;
    private int columnNumber;
    private boolean newLine;
    private boolean ended;

    /**
     * @param reader
     *            the reader of the file
     * @param fileName
     *            the name of the file, used in messages and to resolve includes
     */
    public ParserFileReader(Reader reader, String fileName) {
        this.reader = reader;
        this.fileName = fileName;
    }

    /**
     * @return the next character, -1 at the end of the file (the reader is then closed) and after
     * @throws ParserException
     *             on a read error
     */
    public int read() throws ParserException {
        // Once the end is reached, further calls return -1 without touching the closed reader
        // again.
        if (ended) {
            return -1;
        }
        final int character;
        try {
            character = reader.read();
            if (character == -1) {
                ended = true;
                reader.close();
                return -1;
            }
        } catch (IOException exception) {
            throw new ParserException("reading " + fileName, exception);
        }
        if (newLine) {
            lineNumber++;
            columnNumber = 1;
        } else {
            columnNumber++;
        }
        newLine = character == '\n';
        return character;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * @return the line of the last character read
     */
    public int getLineNumber() {
        return lineNumber;
    }

    /**
     * @return the column of the last character read, 0 before the first one
     */
    public int getColumnNumber() {
        return columnNumber;
    }
}
