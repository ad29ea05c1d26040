/*
 * A terminal parse node of type STRING_TERMINAL whose value is kept in a StringValueData object.
 * The accessor and toString read the value back from that object.
 */
package net.sf.pelvitec.parser.entity.parsenode;

import net.sf.pelvitec.parser.entity.EnumNodeType;
import net.sf.pelvitec.parser.entity.ParseSession;
import net.sf.pelvitec.parser.entity.parsenode.data.StringValueData;

public class StringParseNode extends AbstractTerminalParseNode {

	public StringParseNode(String stringValue, int grammarSymbolIdentifier, ParseSession parseSession, int parseStackId) {
		super(EnumNodeType.STRING_TERMINAL, grammarSymbolIdentifier, parseSession, parseStackId);
		this.data = new StringValueData(stringValue);
	}

	public String getStringValue() {
		// The cast holds because the constructor stores a StringValueData in data.
		return ((StringValueData) data).getValue();
	}

	@Override
	public int hashCode() {
		throw new UnsupportedOperationException("needs hashcode");
	}

	@Override
	public boolean equals(Object obj) {
		throw new UnsupportedOperationException("needs equals");
	}
	
	@Override
	public String toString() {
		// For the value abc this yields "string 'abc'" followed by a newline.
		return new StringBuilder("string '") //
				.append(getStringValue()) //
				.append("'\n").toString();
	}
}
