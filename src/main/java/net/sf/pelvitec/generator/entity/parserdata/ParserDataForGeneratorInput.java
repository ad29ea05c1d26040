package net.sf.pelvitec.generator.entity.parserdata;

import net.sf.pelvitec.kernelgenerator.service.GeneratorException;
import net.sf.pelvitec.parser.entity.data.ParserData;
import net.sf.pelvitec.parser.service.ParserException;
import net.sf.pelvitec.parser.service.data.ParserDataIO;

/**
 * <p>
 * Reads the parser data used as input in the parser generator.
 * </p>
 */
public final class 
ParserDataForGeneratorInput
{
    // -------------- constants --------------------------------------------------------------------- constants --------------
    private static final ParserDataIO parserDataIO = ParserDataIO.getInstance();
    /**
     * Name of the parser data file for the generator.
     */
    public static final String PARSER_DATA_FILE_NAME = "gen_parser.data";
    
    // -------------- static --------------------------------------------------------------------- static --------------

    /**
     * Usual singleton pattern.
     */
    private static final ParserDataForGeneratorInput INSTANCE = new ParserDataForGeneratorInput();
    
    /**
     * Gets the instance of this
     * @return the instance of this
     */
    public static ParserDataForGeneratorInput getInstance()
    {
        // Created eagerly at class load, so every caller shares the same reader instance.
        return INSTANCE;
    }
    
    // ------------ constructors -------------------------------------------------------------- constructors ------------
    /**
     * Used private method for the singleton pattern.
     */
    private ParserDataForGeneratorInput()
    {
        super();
    }
    
    // ----------- accessors --------------------------------------------------------------------- accessors --------------
    /**
     * Reads the serialized parser data.
     * @return the newly created parser data.
     * @throws GeneratorException when there is a file error.
     */
    public ParserData
    read()
    throws GeneratorException
    {
        try
        {
            // The data file is looked up next to this class's package, so it must be packaged
            // alongside this class under the same package path.
            return parserDataIO.readFromClassPackage(getClass(), PARSER_DATA_FILE_NAME); 
        }
        catch(ParserException exception)
        {
            // Wrapped so callers of the generator deal with one checked exception type; the parser
            // exception stays as the cause.
            throw new GeneratorException(exception);
        }
    }
}
