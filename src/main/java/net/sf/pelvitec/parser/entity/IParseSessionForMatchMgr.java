package net.sf.pelvitec.parser.entity;

import net.sf.pelvitec.parser.service.ParserException;
import net.sf.pelvitec.parser.service.ParserFileReader;

/**
 * What a match manager may ask of the parse session that calls it.
 */
public interface IParseSessionForMatchMgr {

    /**
     * @return the name of the file being read
     */
    String getParserInputFileName() throws ParserException;

    /**
     * Inserts the characters of the given reader at the current position: they are read before the
     * rest of the current input.
     */
    void include(ParserFileReader parserFileReader) throws ParserException;
}
