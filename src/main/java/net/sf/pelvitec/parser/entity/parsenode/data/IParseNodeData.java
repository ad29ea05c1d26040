package net.sf.pelvitec.parser.entity.parsenode.data;

/**
 * Marker of the data a match manager attaches to a parse node.
 */
public interface IParseNodeData {
}
