package net.sf.pelvitec.generator.entity.parserdata;

/**
 * <p>
 * Gives the name of the package containing the parser data used as input in the parser generator.
 * </p>
 */
public final class 
ParserDataPackageForParserGenerator
{
    // ------------ constructors -------------------------------------------------------------- constructors ------------
    /**
     * Private constructor, only static methods.
     */
    private ParserDataPackageForParserGenerator()
    {
        // Never instantiated; this class only offers the static accessor.
        super();
    }
    
    // ----------- accessors --------------------------------------------------------------------- accessors --------------
    /**
     * Gets the package name.
     * @return the package name.
     */
    public static String
    getPackageName()
    {
        // Derived from this class, so the name follows the class if it is moved to another
        // package.
        return ParserDataPackageForParserGenerator.class.getPackage().getName();
    }
}
