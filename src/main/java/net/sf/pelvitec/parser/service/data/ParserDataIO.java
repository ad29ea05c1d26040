package net.sf.pelvitec.parser.service.data;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import net.sf.pelvitec.parser.entity.data.ParserData;
import net.sf.pelvitec.parser.service.ParserException;

/**
 * Writes and reads parser data files (Java serialization of {@link ParserData}).
 */
public final class ParserDataIO {

    private static final ParserDataIO INSTANCE = new ParserDataIO();

    private ParserDataIO() {
        super();
    }

    public static ParserDataIO getInstance() {
        return INSTANCE;
    }

    /**
     * Writes the parser data to a file.
     *
     * @throws ParserException
     *             on a write error
     */
    public void write(ParserData parserData, File file) throws ParserException {
        // Try-with-resources closes the whole stream chain, on a write error too, so the file
        // handle is not left open.
        try (ObjectOutputStream outputStream = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(
                file)))) {
            outputStream.writeObject(parserData);
        } catch (IOException exception) {
            throw new ParserException("writing parser data " + file + ": " + exception.getMessage(), exception);
        }
    }

    /**
     * Reads parser data from a file.
     *
     * @throws ParserException
     *             if the file can not be read or holds no parser data
     */
    public ParserData read(File file) throws ParserException {
        try (InputStream inputStream = new FileInputStream(file)) {
            return read(inputStream, file.toString());
        } catch (IOException exception) {
            throw new ParserException("reading parser data " + file + ": " + exception.getMessage(), exception);
        }
    }

    /**
     * Reads parser data from a resource in the package of a class.
     *
     * @param clazz
     *            the class whose package holds the resource
     * @param fileName
     *            the name of the resource in that package
     * @throws ParserException
     *             if the resource is missing or holds no parser data
     */
    public ParserData readFromClassPackage(Class<?> clazz, String fileName) throws ParserException {
        // The package path becomes a resource path: a class in a.b with "x.data" gives
        // "a/b/x.data".
        final String name = clazz.getPackage().getName().replace('.', '/') + '/' + fileName;
        // The leading '/' makes the name absolute, so getResourceAsStream does not prefix the
        // package a second time.
        try (InputStream inputStream = clazz.getResourceAsStream('/' + name)) {
            // getResourceAsStream returns null for a missing resource instead of throwing.
            if (inputStream == null) {
                throw new ParserException("parser data resource " + name + " not found");
            }
            return read(inputStream, name);
        } catch (IOException exception) {
            throw new ParserException("reading parser data " + name + ": " + exception.getMessage(), exception);
        }
    }

    private ParserData read(InputStream inputStream, String name) throws ParserException {
        try {
            // This does not close the stream; both callers close it in their own
            // try-with-resources.
            final ObjectInputStream objectInputStream = new ObjectInputStream(new BufferedInputStream(inputStream));
            return (ParserData) objectInputStream.readObject();
        } catch (IOException | ClassNotFoundException | ClassCastException exception) {
            throw new ParserException("reading parser data " + name + ": " + exception, exception);
        }
    }
}
