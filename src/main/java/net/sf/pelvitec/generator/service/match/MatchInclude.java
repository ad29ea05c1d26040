/*
 * Handles an include directive. It resolves the named file against the directory of the file now
 * being parsed, opens it with UTF-8 decoding, and passes a reader for it to the parse session's
 * include call. The father node then receives a RulesGroupListDef made with no groups. Both
 * override flags are set to return true.
 */
package net.sf.pelvitec.generator.service.match;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import net.sf.pelvitec.generator.entity.grammardefnode.RulesGroupListDef;
import net.sf.pelvitec.generator.entity.grammardefnode.StatementDef;
import net.sf.pelvitec.parser.entity.IParseSessionForMatchMgr;
import net.sf.pelvitec.parser.entity.parsenode.IParseNode;
import net.sf.pelvitec.parser.service.ParserException;
import net.sf.pelvitec.parser.service.ParserFileReader;
import net.sf.pelvitec.parser.service.match.AbstractMatchMgrAdapter;

/**
 * Service of parser. Match manager including another file, resolved relative to the
 * directory of the current input file.
 */
public class MatchInclude extends AbstractMatchMgrAdapter {

	public MatchInclude() {
		super();
	}

	@Override
	public boolean needsToConfirmReduction() {
		return true;
	}

	@Override
	public boolean immediateReduction() {
		return true;
	}

	@Override
	public void reduceAction(IParseSessionForMatchMgr parseSession,
			IParseNode fatherParseNode, IParseNode[] parseNodes,
			int[] notWhiteIndexes) throws ParserException {
		final String parserInputFileName = parseSession.getParserInputFileName();
		final File parserInputFile = new File(parserInputFileName);
		// getParent returns null when the input name has no directory part, such as "grammar.txt";
		// the include parameter is then used as given and resolves against the working directory.
		final String parentDirOfParserInputFile = parserInputFile.getParent();
		// The second non-white child holds the include parameter as the statement's terminal
		// string.
		final StatementDef data = (StatementDef) parseNodes[notWhiteIndexes[1]].getUniqData();
		final String includeParam = data.getTerminalString();
		final String toIncludeFileName;
		if (parentDirOfParserInputFile == null) {
			toIncludeFileName = includeParam;
		}else {
			// Example: input "defs/main.g" and parameter "common.g" give "defs" plus the separator
			// plus "common.g", which is "defs/common.g" on Unix-like systems.
			toIncludeFileName = parentDirOfParserInputFile + File.separator + includeParam;
		}
		final InputStream inputStream;
		try {
			inputStream = new FileInputStream(toIncludeFileName);
		} catch (FileNotFoundException exception) {
			// A missing include file is reported as a ParserException that names the resolved
			// path.
			throw new ParserException("creating reader of " + toIncludeFileName, exception);
		}
		final InputStreamReader inputStreamReader;
		try {
			// Every Java platform must support UTF-8, so this catch is needed only because the
			// constructor declares the checked exception.
			inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
		} catch (UnsupportedEncodingException exception) {
			throw new ParserException("creating reader of " + toIncludeFileName, exception);
		}
		final ParserFileReader parserFileReader = new ParserFileReader(inputStreamReader, toIncludeFileName);
		parseSession.include(parserFileReader);
		// The directive itself yields a RulesGroupListDef made with no groups. This is the same
		// type that MatchRulesGroupList passes on unchanged.
		final RulesGroupListDef resultRulesGroupListDef = new RulesGroupListDef();
		fatherParseNode.setData(resultRulesGroupListDef);
	}

}
