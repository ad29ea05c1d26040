package net.sf.pelvitec.parser.entity;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import net.sf.pelvitec.parser.entity.data.GotoByNonTerminalEntry;
import net.sf.pelvitec.parser.entity.data.GotoByTerminalEntry;
import net.sf.pelvitec.parser.entity.data.MatchEntry;
import net.sf.pelvitec.parser.entity.data.NonTerminal;
import net.sf.pelvitec.parser.entity.data.NonTerminalMap;
import net.sf.pelvitec.parser.entity.data.ParserData;
import net.sf.pelvitec.parser.entity.data.ToStateAndWhiteSpaceFlag;
import net.sf.pelvitec.parser.entity.parsenode.AbstractParseNode;
import net.sf.pelvitec.parser.entity.parsenode.CharacterParseNode;
import net.sf.pelvitec.parser.entity.parsenode.IParseNode;
import net.sf.pelvitec.parser.entity.parsenode.NonTerminalParseNode;
import net.sf.pelvitec.parser.entity.parsenode.StringParseNode;
import net.sf.pelvitec.parser.service.ParserException;
import net.sf.pelvitec.parser.service.ParserFileReader;
import net.sf.pelvitec.parser.service.match.AbstractMatchMgrAdapter;

import org.apache.log4j.Logger;

/**
 * Parse of one input with parser data: all the parse stacks are followed at once, character by
 * character, without look-ahead (DESIGN.md 4.5).
 * <p>
 * A parse stack is a chain of {@link Frame}s (state, node, parent); stacks share their lower frames.
 * At each input position the session makes every reduction (the closure), applies longest match to
 * the tokens and string tokens recognized, runs the immediate match managers, then shifts the next
 * character. Two frames made at the same position on the same parent with the same state are
 * merged when they depend on the same token recognitions: their nodes are then two derivations of
 * the same text, an ambiguity that is reported if it reaches the final tree.
 * </p>
 * <p>
 * Longest match: each frame depends on the token recognitions its path went on from (through
 * {@link Frame#depLink}); a recognition killed by a longer one from the same base frame kills every
 * frame depending on it. A token frame depends on its base frame and its own recognition only: the
 * shorter recognitions it is made of are not paths that went on from them.
 * </p>
 */
public class ParseSession implements IParseSessionForMatchMgr {
    private static final Logger _log = Logger.getLogger(ParseSession.class);

    /**
     * Used as the state of accept frames, the identifier of unreduced characters, and the missing
     * target in shift.
     */
    private static final int NONE = -1;

    private final ParserData parserData;
    private final ParserFileReader mainReader;

    /** sources of characters, the top one is read first */
    private final Deque<Source> sourceStack = new ArrayDeque<Source>();

    /** characters read, with their place */
    private int[] chars = new int[1024];
    /**
     * Parallel to chars, indexed by input position; only the first size entries are used.
     */
    private int[] lines = new int[1024];
    private int[] columns = new int[1024];
    private String[] files = new String[1024];
    private int size;

    /** current position: index of the next character to shift */
    private int position;
    private String currentFileName;

    private AbstractMatchMgrAdapter[] matchMgrs;
    private int[][] expectedStringTokens;
    private boolean[] canShift;

    private int nextFrameId;
    /** incremented at each kill of a recognition */
    private int killEpoch;

    /** frames made at the current position, by (parent id, state) */
    private final Map<Long, List<Frame>> frameByKey = new HashMap<Long, List<Frame>>();
    /** recognitions made at the current position, by (base id, non terminal) */
    private final Map<Long, Recognition> recognitionByKey = new HashMap<Long, Recognition>();
    /** string tokens to push, by end position */
    private final TreeMap<Integer, List<StringTokenToPush>> stringTokenByEnd = new TreeMap<Integer, List<StringTokenToPush>>();
    /** nodes of immediate match managers reduced at the current position, with their frame */
    private final List<Frame> immediateFrames = new ArrayList<Frame>();
    /** reductions of the root over the input from the bottom frame, at the current position */
    private final List<Frame> accepts = new ArrayList<Frame>();

    private final Set<IParseNode> ambiguousNodes = Collections.newSetFromMap(new IdentityHashMap<IParseNode, Boolean>());
    private final Set<IParseNode> doneNodes = Collections.newSetFromMap(new IdentityHashMap<IParseNode, Boolean>());

    /**
     * @param parserData
     *            the tables of the grammar
     * @param parserFileReader
     *            the input
     */
    public ParseSession(ParserData parserData, ParserFileReader parserFileReader) {
        this.parserData = parserData;
        this.mainReader = parserFileReader;
        this.currentFileName = parserFileReader.getFileName();
    }

    /**
     * Parses the whole input and runs the match managers on the parse tree.
     *
     * @return the root node
     * @throws ParserException
     *             on no parse (syntax error), on several parses (ambiguous input), on a missing
     *             match class or a match manager failure
     */
    public IParseNode parse() throws ParserException {
        loadMatchManagers();
        prepareStates();
        sourceStack.clear();
        sourceStack.push(new Source(mainReader));
        size = 0;
        position = 0;

        // The bottom frame has no parent; reduce stops there and accepts start from it.
        final Frame bottom = new Frame(0, null, null, false, null, null, 0);
        List<Frame> active = new ArrayList<Frame>();
        active.add(bottom);
        // The last position where a frame was alive, where a syntax error is reported.
        int furthest = 0;

        while (true) {
            // Merging and recognitions only concern one position, so these start empty at each
            // one.
            frameByKey.clear();
            recognitionByKey.clear();
            immediateFrames.clear();
            accepts.clear();
            // String tokens that end here join the closure as if shifted.
            final List<StringTokenToPush> toPush = stringTokenByEnd.remove(position);
            final List<Frame> closure = closure(active, toPush);
            final List<Frame> alive = new ArrayList<Frame>();
            for (Frame frame : closure) {
                // Filtered after the closure, since a reduction made late in the closure can kill
                // frames made earlier.
                if (isAlive(frame)) {
                    alive.add(frame);
                }
            }
            if (!alive.isEmpty()) {
                furthest = position;
            }
            // Runs before the character at this position is read, so an include done by a match
            // manager takes effect right here.
            runImmediateReductions(alive);

            final int character = charAt(position);
            if (character == -1) {
                return end(furthest);
            }
            lexStringTokens(alive);
            // With no frame alive a pending string token may still end later, so the parse only
            // stops when none is scheduled.
            if (alive.isEmpty() && stringTokenByEnd.isEmpty()) {
                throw syntaxError(furthest);
            }
            active = shift(alive, character);
            position++;
        }
    }

    // ------------------------------------------------------------------ the parse

    /**
     * Makes every reduction from the frames at the current position.
     *
     * @return every frame at the current position
     */
    private List<Frame> closure(List<Frame> active, List<StringTokenToPush> toPush) throws ParserException {
        final List<Frame> all = new ArrayList<Frame>();
        final Deque<Frame> work = new ArrayDeque<Frame>();
        for (Frame frame : active) {
            all.add(frame);
            work.add(frame);
        }
        if (toPush != null) {
            for (StringTokenToPush stringToken : toPush) {
                if (isAlive(stringToken.base)) {
                    pushStringToken(stringToken, all, work);
                }
            }
        }
        while (!work.isEmpty()) {
            final Frame frame = work.poll();
            // A frame may die while queued, when a longer recognition is made after it was added.
            if (!isAlive(frame)) {
                continue;
            }
            // The same entry may be in both tables; the set reduces it once, in table order.
            final Set<MatchEntry> matchSet = new LinkedHashSet<MatchEntry>();
            matchSet.addAll(parserData.getMatchTable()[frame.state].getNonTerminalMatchSet());
            matchSet.addAll(parserData.getTokenMatchTable()[frame.state].getNonTerminalMatchSet());
            for (MatchEntry matchEntry : matchSet) {
                reduce(frame, matchEntry, all, work);
            }
        }
        return all;
    }

    private void reduce(Frame top, MatchEntry matchEntry, List<Frame> all, Deque<Frame> work) throws ParserException {
        final int length = matchEntry.getLength();
        final IParseNode[] children = new IParseNode[length];
        final boolean[] white = new boolean[length];
        Frame uncovered = top;
        // Pops the matched length from the top, filling children right to left; if the bottom is
        // reached first, the rule does not fit this stack.
        for (int index = length - 1; index >= 0; index--) {
            if (uncovered.parent == null) {
                return;
            }
            children[index] = uncovered.node;
            white[index] = uncovered.white;
            uncovered = uncovered.parent;
        }
        final int identifier = matchEntry.getMatchedNonTerminalIdentifier();
        final AbstractMatchMgrAdapter matchMgr = matchMgr(identifier);
        final EnumNodeType nodeType = EnumNodeType.values()[matchEntry.getNodeType()];
        // The id the next frame will get, since the Frame constructor takes nextFrameId.
        final int stackId = nextFrameId;
        final AbstractParseNode node;
        // A single character reduced to a character terminal gets a node carrying the non terminal
        // identifier instead of NONE; it is wrapped only when a match manager must see a non
        // terminal node.
        if (nodeType == EnumNodeType.CHARACTER_TERMINAL && length == 1
                && children[0] instanceof CharacterParseNode) {
            final CharacterParseNode character = new CharacterParseNode(
                    ((CharacterParseNode) children[0]).getTerminalValue(), identifier, this, stackId);
            setSpan(character, uncovered.position, position);
            if (matchMgr == null) {
                node = character;
            } else {
                node = new NonTerminalParseNode(nodeType, identifier, this, stackId, new IParseNode[] { character },
                        new int[] { 0 });
            }
        } else {
            // Indexes of the children not reached through a white-space goto, e.g. white {false,
            // true, false} gives {0, 2}.
            int count = 0;
            for (boolean whiteSpace : white) {
                count += whiteSpace ? 0 : 1;
            }
            final int[] notWhiteIndexes = new int[count];
            count = 0;
            for (int index = 0; index < length; index++) {
                if (!white[index]) {
                    notWhiteIndexes[count++] = index;
                }
            }
            node = new NonTerminalParseNode(nodeType, identifier, this, stackId, children, notWhiteIndexes);
        }
        setSpan(node, uncovered.position, position);

        final Recognition recognition;
        final Frame depLink;
        // A token depends only on its base frame and its own recognition, not on the shorter
        // recognitions it is made of.
        if (matchEntry.isToken()) {
            recognition = recognize(uncovered, identifier, false);
            depLink = uncovered;
        } else {
            recognition = null;
            // A non-token node depends on everything its top frame depended on.
            depLink = length == 0 ? uncovered : top;
        }
        final boolean immediate = matchMgr != null && matchMgr.immediateReduction();
        // Only a reduction of the root starting at the bottom frame covers the input from its
        // start; the accept frame's NONE state is never reduced or shifted from.
        if (identifier == parserData.getRootNonTerminalIdentifier() && uncovered.parent == null) {
            final Frame accept = new Frame(NONE, node, uncovered, false, depLink, recognition, position);
            accepts.add(accept);
            if (immediate) {
                immediateFrames.add(accept);
            }
        }
        for (ToStateAndWhiteSpaceFlag target : gotos(uncovered.state, identifier)) {
            // through a token goto the token goes on inside another token: that is no path going
            // on from its recognition
            final Frame frame = addFrame(new Frame(target.getToState(), node, uncovered, target.isWhiteSpace(), depLink,
                    isTokenGoto(target) ? null : recognition, position), all, work);
            // Null when merged into an existing frame: the manager then runs for the existing node
            // only.
            if (immediate && frame != null) {
                immediateFrames.add(frame);
            }
        }
    }

    /**
     * @return true if the goto comes from the token table
     */
    private static boolean isTokenGoto(ToStateAndWhiteSpaceFlag target) {
        return target instanceof TokenGoto;
    }

    /**
     * @return the distinct gotos by the non terminal from the state, in both tables
     */
    private List<ToStateAndWhiteSpaceFlag> gotos(int state, int nonTerminalIdentifier) {
        final List<ToStateAndWhiteSpaceFlag> list = new ArrayList<ToStateAndWhiteSpaceFlag>(2);
        final ToStateAndWhiteSpaceFlag target = parserData.getGotoByNonTerminalTable()[state].toState(
                nonTerminalIdentifier);
        if (target != null) {
            list.add(target);
        }
        final ToStateAndWhiteSpaceFlag tokenTarget = parserData.getTokenGotoByNonTerminalTable()[state].toState(
                nonTerminalIdentifier);
        // When both tables lead to the same state one goto is enough; a token target is wrapped so
        // isTokenGoto can tell where it came from.
        if (tokenTarget != null && (target == null || target.getToState() != tokenTarget.getToState())) {
            list.add(new TokenGoto(tokenTarget));
        }
        return list;
    }

    /**
     * Adds a frame made at the current position, unless an equal one exists: then the existing
     * node gets a second derivation and is marked ambiguous.
     *
     * @return the frame added, null if merged
     */
    private Frame addFrame(Frame frame, List<Frame> all, Deque<Frame> work) {
        // Parent id in the high 32 bits, state in the low 32; the state must be non-negative,
        // since a negative int is sign-extended and would overwrite the parent id.
        final Long key = ((long) frame.parent.id << 32) | frame.state;
        List<Frame> list = frameByKey.get(key);
        if (list == null) {
            list = new ArrayList<Frame>(1);
            frameByKey.put(key, list);
        }
        // Frames merge only when they depend on the same recognitions above the parent; otherwise
        // longest match could later kill one and not the other.
        final Set<Recognition> dependencies = dependenciesAbove(frame);
        for (Frame other : list) {
            if (dependencies.equals(dependenciesAbove(other))) {
                // The later frame is dropped with its node; the kept node is marked and only
                // reported if it reaches the final tree.
                ambiguousNodes.add(other.node);
                return null;
            }
        }
        list.add(frame);
        all.add(frame);
        work.add(frame);
        return frame;
    }

    /**
     * @return the recognitions a frame depends on, above its parent
     */
    private static Set<Recognition> dependenciesAbove(Frame frame) {
        // By identity: two recognitions of the same token from different bases are different
        // dependencies.
        final Set<Recognition> set = Collections.newSetFromMap(new IdentityHashMap<Recognition, Boolean>());
        // Frame ids grow in creation order, so following depLink while ids stay above the parent's
        // covers exactly the frames made on top of the parent.
        for (Frame link = frame; link != null && link.id > frame.parent.id; link = link.depLink) {
            if (link.recognition != null) {
                set.add(link.recognition);
            }
        }
        return set;
    }

    /**
     * Records the recognition of a token or string token from a base frame over [base position,
     * current position), and applies longest match to the recognitions from that base.
     */
    private Recognition recognize(Frame base, int identifier, boolean stringToken) {
        final Long key = ((long) base.id << 32) | (identifier - NonTerminalMap.FIRST_NON_TERMINAL_IDENTIFIER);
        // The map is cleared at each position, so a recognition is shared only by reductions of
        // the same non terminal from the same base at the same position.
        Recognition recognition = recognitionByKey.get(key);
        if (recognition == null) {
            recognition = new Recognition(position, stringToken);
            recognitionByKey.put(key, recognition);
            if (base.recognitions == null) {
                base.recognitions = new ArrayList<Recognition>();
            }
            for (Recognition other : base.recognitions) {
                // An earlier-ending recognition from the same base is shorter, so it dies; e.g.
                // from a base at 10, a token ending at 15 kills one ending at 13, while two ending
                // at 15 both stay. A string token also kills a token ending here.
                if (other.end < position || (stringToken && !other.stringToken)) {
                    kill(other);
                } else if (!stringToken && other.stringToken) {
                    // A token recognized where a string token from the same base already ends here
                    // loses to it.
                    kill(recognition);
                }
            }
            base.recognitions.add(recognition);
        }
        return recognition;
    }

    private void kill(Recognition recognition) {
        if (!recognition.killed) {
            recognition.killed = true;
            // Counted only on the first kill, so the epoch changes exactly when some frame may
            // have died.
            killEpoch++;
        }
    }

    /**
     * @return false if the frame depends on a killed recognition
     */
    private boolean isAlive(Frame frame) {
        final List<Frame> toCheck = new ArrayList<Frame>();
        Frame link = frame;
        boolean alive = true;
        while (link != null) {
            if (!link.alive) {
                alive = false;
                break;
            }
            // A frame checked in this epoch and not dead is still alive: no recognition was killed
            // since.
            if (link.aliveEpoch == killEpoch) {
                break;
            }
            if (link.recognition != null && link.recognition.killed) {
                link.alive = false;
                alive = false;
                break;
            }
            toCheck.add(link);
            link = link.depLink;
        }
        // Caches the result on the frames walked; a dead result is final, since killed
        // recognitions never come back, while a live one holds only until the next kill.
        for (Frame checked : toCheck) {
            checked.alive = alive;
            checked.aliveEpoch = killEpoch;
        }
        return alive;
    }

    /**
     * Runs the lexer from the current position and schedules the longest string token expected by
     * each frame.
     */
    private void lexStringTokens(List<Frame> alive) throws ParserException {
        List<int[]> matches = null;
        for (Frame frame : alive) {
            final int[] expected = expectedStringTokens[frame.state];
            if (expected.length == 0) {
                continue;
            }
            // The lexer runs at most once per position, and only if some frame expects a string
            // token.
            if (matches == null) {
                matches = runLexer();
            }
            // From the longest completed string token down: each frame takes every expected
            // identifier at the longest end that has one, then stops.
            for (int index = matches.size() - 1; index >= 0; index--) {
                final int[] match = matches.get(index);
                boolean found = false;
                for (int matchIndex = 1; matchIndex < match.length; matchIndex++) {
                    // Binary search needs the expected identifiers sorted; prepareStates fills
                    // them from a TreeSet.
                    if (Arrays.binarySearch(expected, match[matchIndex]) >= 0) {
                        schedule(new StringTokenToPush(frame, match[matchIndex], position, match[0]));
                        found = true;
                    }
                }
                if (found) {
                    break;
                }
            }
        }
    }

    /**
     * @return the string tokens the lexer DFA completes from the current position, by increasing
     *         end: {end, identifiers...}
     */
    private List<int[]> runLexer() throws ParserException {
        final GotoByTerminalEntry[] lexerGotos = parserData.getLexerGotoByTerminalTable();
        final int[][] lexerMatches = parserData.getLexerMatchedNonTerminalIdentifier();
        final List<int[]> list = new ArrayList<int[]>();
        int lexState = 0;
        // Stops at end of input or when the DFA has no goto; match[0] is the exclusive end, so
        // matches come in increasing end.
        for (int index = position; lexState < lexerGotos.length; index++) {
            final int character = charAt(index);
            if (character == -1) {
                break;
            }
            lexState = lexerGotos[lexState].toState(character);
            if (lexState == -1) {
                break;
            }
            final int[] matched = lexerMatches[lexState];
            if (matched.length > 0) {
                final int[] match = new int[matched.length + 1];
                match[0] = index + 1;
                System.arraycopy(matched, 0, match, 1, matched.length);
                list.add(match);
            }
        }
        return list;
    }

    private void schedule(StringTokenToPush stringToken) {
        List<StringTokenToPush> list = stringTokenByEnd.get(stringToken.end);
        if (list == null) {
            list = new ArrayList<StringTokenToPush>();
            stringTokenByEnd.put(stringToken.end, list);
        }
        list.add(stringToken);
    }

    private void pushStringToken(StringTokenToPush stringToken, List<Frame> all, Deque<Frame> work) {
        final StringBuilder text = new StringBuilder();
        for (int index = stringToken.begin; index < stringToken.end; index++) {
            // The characters are stored as code points, so the text is rebuilt with
            // appendCodePoint.
            text.appendCodePoint(chars[index]);
        }
        final int identifier = stringToken.identifier;
        final int stackId = nextFrameId;
        final StringParseNode stringNode = new StringParseNode(text.toString(), identifier, this, stackId);
        setSpan(stringNode, stringToken.begin, stringToken.end);
        final AbstractParseNode node;
        final AbstractMatchMgrAdapter matchMgr = matchMgr(identifier);
        if (matchMgr == null) {
            node = stringNode;
        } else {
            node = new NonTerminalParseNode(EnumNodeType.STRING_TERMINAL, identifier, this, stackId,
                    new IParseNode[] { stringNode }, new int[] { 0 });
            setSpan(node, stringToken.begin, stringToken.end);
        }
        final Frame base = stringToken.base;
        final Recognition recognition = recognize(base, identifier, true);
        for (ToStateAndWhiteSpaceFlag target : gotos(base.state, identifier)) {
            final Frame frame = addFrame(new Frame(target.getToState(), node, base, target.isWhiteSpace(), base,
                    isTokenGoto(target) ? null : recognition, position), all, work);
            if (frame != null && matchMgr != null && matchMgr.immediateReduction()) {
                immediateFrames.add(frame);
            }
        }
    }

    /**
     * Shifts the character from every frame.
     *
     * @return the frames at the next position
     */
    private List<Frame> shift(List<Frame> alive, int character) {
        final List<Frame> next = new ArrayList<Frame>();
        CharacterParseNode node = null;
        for (Frame frame : alive) {
            final int target = parserData.getGotoByTerminalTable()[frame.state].toState(character);
            final int tokenTarget = parserData.getTokenGotoByTerminalTable()[frame.state].toState(character);
            // A token goto to the same state as the ordinary one would make a second, identical
            // frame.
            for (int state : new int[] { target, tokenTarget == target ? NONE : tokenTarget }) {
                if (state != NONE) {
                    // One character node shared by every frame shifting this character, made only
                    // if some frame shifts.
                    if (node == null) {
                        node = new CharacterParseNode(character, NONE, this, nextFrameId);
                        setSpan(node, position, position + 1);
                    }
                    // A shifted frame depends on what the frame under it depended on.
                    next.add(new Frame(state, node, frame, false, frame, null, position + 1));
                }
            }
        }
        return next;
    }

    // ------------------------------------------------------------------ end of the parse

    private IParseNode end(int furthest) throws ParserException {
        final List<Frame> accepted = new ArrayList<Frame>();
        for (Frame accept : accepts) {
            if (isAlive(accept)) {
                accepted.add(accept);
            }
        }
        if (accepted.isEmpty()) {
            throw syntaxError(furthest);
        }
        // Two live accepts are two parses of the whole input; the error points at the first node
        // where they differ.
        if (accepted.size() > 1) {
            final IParseNode where = firstDifference(accepted.get(0).node, accepted.get(1).node);
            throw ambiguous(where == null ? accepted.get(0).node : where);
        }
        final IParseNode root = accepted.get(0).node;
        runMatchManagers(root, true);
        return root;
    }

    /**
     * @return the first node where two parse trees differ, null if none found
     */
    private static IParseNode firstDifference(IParseNode first, IParseNode second) {
        if (first == second) {
            return null;
        }
        final IParseNode[] firstChildren = first.getChildren();
        final IParseNode[] secondChildren = second.getChildren();
        // Different classes, child counts, or leaves cannot be compared further, so the first node
        // is the difference.
        if (first.getClass() != second.getClass() || firstChildren.length != secondChildren.length
                || firstChildren.length == 0) {
            return first;
        }
        for (int index = 0; index < firstChildren.length; index++) {
            final IParseNode difference = firstDifference(firstChildren[index], secondChildren[index]);
            if (difference != null) {
                return difference;
            }
        }
        return first;
    }

    /**
     * Runs the match managers bottom-up on a tree, skipping nodes already done.
     *
     * @param checkAmbiguity
     *            true to report a node with two derivations
     */
    private void runMatchManagers(IParseNode root, boolean checkAmbiguity) throws ParserException {
        final Deque<IParseNode> stack = new ArrayDeque<IParseNode>();
        final Deque<Boolean> childrenDone = new ArrayDeque<Boolean>();
        stack.push(root);
        childrenDone.push(Boolean.FALSE);
        while (!stack.isEmpty()) {
            final IParseNode node = stack.peek();
            // Skips nodes whose managers already ran, through an immediate reduction or as a
            // subtree shared by two parents.
            if (doneNodes.contains(node)) {
                stack.pop();
                childrenDone.pop();
                continue;
            }
            // Immediate reductions pass false, so a merged node is reported only when the final
            // tree contains it.
            if (checkAmbiguity && ambiguousNodes.contains(node)) {
                throw ambiguous(node);
            }
            // Post-order without recursion: a node is seen twice, first to push its children, then
            // to run its manager after theirs.
            if (!childrenDone.peek()) {
                childrenDone.pop();
                childrenDone.push(Boolean.TRUE);
                final IParseNode[] children = node.getChildren();
                for (int index = children.length - 1; index >= 0; index--) {
                    stack.push(children[index]);
                    childrenDone.push(Boolean.FALSE);
                }
                continue;
            }
            stack.pop();
            childrenDone.pop();
            doneNodes.add(node);
            if (node instanceof NonTerminalParseNode) {
                final NonTerminalParseNode father = (NonTerminalParseNode) node;
                final AbstractMatchMgrAdapter matchMgr = matchMgr(father.getGrammarSymbolIdentifier());
                if (matchMgr != null) {
                    final String fileName = currentFileName;
                    // During the manager call the session reports the node's file; the previous
                    // name is restored in finally.
                    if (father.getFileName() != null) {
                        currentFileName = father.getFileName();
                    }
                    try {
                        matchMgr.reduceAction(this, father, father.getChildren(), father.getNotWhiteIndexes());
                    } catch (RuntimeException exception) {
                        throw new ParserException(matchMgr.getClass().getName() + " failed on " + where(father)
                                + ": " + exception, exception);
                    } finally {
                        currentFileName = fileName;
                    }
                }
            }
        }
    }

    /**
     * Runs the immediate match managers of the reductions made at the current position, after the
     * pending ones below them; checks the single path of those that need it.
     */
    private void runImmediateReductions(List<Frame> alive) throws ParserException {
        for (Frame frame : new ArrayList<Frame>(immediateFrames)) {
            if (!isAlive(frame) || doneNodes.contains(frame.node)) {
                continue;
            }
            final AbstractMatchMgrAdapter matchMgr = matchMgr(((AbstractParseNode) frame.node)
                    .getGrammarSymbolIdentifier());
            // matchMgr is never null here, since only reductions with an immediate manager were
            // added to immediateFrames.
            if (matchMgr.needsToConfirmReduction()) {
                confirm(frame, alive);
            }
            // The file of the last character read before this position, or the main file at the
            // start.
            currentFileName = position > 0 ? files[position - 1] : mainReader.getFileName();
            runMatchManagers(frame.node, false);
        }
    }

    /**
     * Checks that every path that can still go on went on from the frame.
     */
    private void confirm(Frame frame, List<Frame> alive) throws ParserException {
        for (Frame other : alive) {
            // Every frame that can still shift must have gone on from the reduction, else another
            // path is alive past it.
            if (canShift[other.state] && !wentOnFrom(other, frame)) {
                throw new ParserException("the reduction at " + where(frame.node)
                        + " needs a single parse path, but the input has several there");
            }
        }
        // Pending string tokens are paths too: their base must have gone on from the reduction.
        for (List<StringTokenToPush> list : stringTokenByEnd.values()) {
            for (StringTokenToPush stringToken : list) {
                if (isAlive(stringToken.base) && !wentOnFrom(stringToken.base, frame)) {
                    throw new ParserException("the reduction at " + where(frame.node)
                            + " needs a single parse path, but the input has several there");
                }
            }
        }
    }

    private static boolean wentOnFrom(Frame frame, Frame from) {
        // The walk stops below the reduction's position, since older frames cannot have gone on
        // from it.
        for (Frame link = frame; link != null && link.position >= from.position; link = link.depLink) {
            // Comparing nodes also counts frames holding the same reduced node, such as the accept
            // and goto frames of one reduction.
            if (link == from || link.node == from.node) {
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ input

    /**
     * @return the character at the index, reading it if needed; -1 past the end of the input
     */
    private int charAt(int index) throws ParserException {
        while (size <= index) {
            if (!readOne()) {
                return -1;
            }
        }
        return chars[index];
    }

    private boolean readOne() throws ParserException {
        while (!sourceStack.isEmpty()) {
            final Source source = sourceStack.peek();
            // Read-ahead characters given back by an include come before anything else of their
            // source.
            if (!source.pushedBack.isEmpty()) {
                final int from = source.pushedBack.poll();
                append(source.chars[from], source.lines[from], source.columns[from], source.files[from]);
                return true;
            }
            if (source.reader != null) {
                final int character = source.reader.read();
                if (character != -1) {
                    append(character, source.reader.getLineNumber(), source.reader.getColumnNumber(),
                            source.reader.getFileName());
                    return true;
                }
            }
            // The bottom source is never popped, so its end is the end of the input; an exhausted
            // included source is popped and reading goes on below it.
            if (sourceStack.size() == 1) {
                return false;
            }
            sourceStack.pop();
        }
        return false;
    }

    private void append(int character, int line, int column, String file) {
        if (size == chars.length) {
            // All four arrays double together, e.g. 1024 to 2048, so an index means the same
            // character in each.
            final int length = size * 2;
            chars = Arrays.copyOf(chars, length);
            lines = Arrays.copyOf(lines, length);
            columns = Arrays.copyOf(columns, length);
            files = Arrays.copyOf(files, length);
        }
        chars[size] = character;
        lines[size] = line;
        columns[size] = column;
        files[size] = file;
        size++;
    }

    private void setSpan(AbstractParseNode node, int begin, int end) {
        if (end > begin) {
            node.setSpan(lines[begin], columns[begin], lines[end - 1], columns[end - 1], files[end - 1]);
        } else if (begin > 0) {
            node.setSpan(lines[begin - 1], columns[begin - 1] + 1, lines[begin - 1], columns[begin - 1] + 1,
                    files[begin - 1]);
        } else {
            node.setSpan(1, 1, 1, 1, mainReader.getFileName());
        }
    }

    /**
     * @return the name of the file being read at this point of the parse
     */
    @Override
    public String getParserInputFileName() {
        return currentFileName;
    }

    /**
     * Inserts the characters of the reader at the current position: they are read before the rest
     * of the current input.
     */
    @Override
    public void include(ParserFileReader parserFileReader) throws ParserException {
        // Characters read past the position, by the lexer for instance, are handed back in a
        // source below the included reader, so they come after the included text.
        if (size > position) {
            final Source readAhead = new Source(null);
            readAhead.chars = Arrays.copyOfRange(chars, position, size);
            readAhead.lines = Arrays.copyOfRange(lines, position, size);
            readAhead.columns = Arrays.copyOfRange(columns, position, size);
            readAhead.files = Arrays.copyOfRange(files, position, size);
            for (int index = 0; index < size - position; index++) {
                readAhead.pushedBack.add(index);
            }
            sourceStack.push(readAhead);
            // Truncated so the next read at the position comes from the included reader.
            size = position;
        }
        // Scheduled string tokens were lexed from characters that now come after the included
        // text, so they are dropped.
        stringTokenByEnd.clear();
        sourceStack.push(new Source(parserFileReader));
        _log.debug("include " + parserFileReader.getFileName() + " at " + position);
    }

    // ------------------------------------------------------------------ tables and names

    private void loadMatchManagers() throws ParserException {
        final String[] classNames = parserData.getMatchClassNameTable();
        matchMgrs = new AbstractMatchMgrAdapter[classNames.length];
        final Map<String, AbstractMatchMgrAdapter> byName = new HashMap<String, AbstractMatchMgrAdapter>();
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        if (classLoader == null) {
            classLoader = ParseSession.class.getClassLoader();
        }
        for (int index = 0; index < classNames.length; index++) {
            final String className = classNames[index];
            // A null name means the non terminal has no match manager.
            if (className == null) {
                continue;
            }
            // One instance per class name, shared by every non terminal that names it.
            AbstractMatchMgrAdapter matchMgr = byName.get(className);
            if (matchMgr == null) {
                try {
                    matchMgr = (AbstractMatchMgrAdapter) Class.forName(className, true, classLoader)
                            .getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException | LinkageError | ClassCastException exception) {
                    throw new ParserException("can not load match class " + className + " of "
                            + nonTerminalName(index + NonTerminalMap.FIRST_NON_TERMINAL_IDENTIFIER) + ": "
                            + exception, exception);
                }
                byName.put(className, matchMgr);
            }
            matchMgrs[index] = matchMgr;
        }
    }

    /**
     * Computes per state the string tokens expected (both goto tables) and whether a character can
     * be shifted or a string token recognized.
     */
    private void prepareStates() {
        final int numberOfState = parserData.getNumberOfState();
        expectedStringTokens = new int[numberOfState][];
        canShift = new boolean[numberOfState];
        final Map<Integer, NonTerminal> nonTerminals = parserData.getNonTerminalByIdentifierMap();
        for (int state = 0; state < numberOfState; state++) {
            final Set<Integer> set = new TreeSet<Integer>();
            for (GotoByNonTerminalEntry entry : new GotoByNonTerminalEntry[] {
                    parserData.getGotoByNonTerminalTable()[state], parserData.getTokenGotoByNonTerminalTable()[state] }) {
                for (Integer identifier : entry.getGotoMap().keySet()) {
                    final NonTerminal nonTerminal = nonTerminals.get(identifier);
                    if (nonTerminal != null && nonTerminal.isStringToken()) {
                        set.add(identifier);
                    }
                }
            }
            final int[] array = new int[set.size()];
            int index = 0;
            for (int identifier : set) {
                array[index++] = identifier;
            }
            expectedStringTokens[state] = array;
            // A state can go on if it expects a string token or has a terminal goto in either
            // table; confirm ignores the other frames.
            canShift[state] = array.length > 0
                    || !parserData.getGotoByTerminalTable()[state].getGotoByLongRangeMap().isEmpty()
                    || !parserData.getTokenGotoByTerminalTable()[state].getGotoByLongRangeMap().isEmpty();
        }
    }

    private AbstractMatchMgrAdapter matchMgr(int identifier) {
        final int index = identifier - NonTerminalMap.FIRST_NON_TERMINAL_IDENTIFIER;
        // Identifiers outside the table, NONE for characters among them, have no manager.
        return index >= 0 && index < matchMgrs.length ? matchMgrs[index] : null;
    }

    /**
     * @return the name of a non terminal, "character" for a character not reduced yet
     */
    public String nonTerminalName(int identifier) {
        final NonTerminal nonTerminal = parserData.getNonTerminalByIdentifierMap().get(identifier);
        return nonTerminal != null ? nonTerminal.getName() : identifier == NONE ? "character" : "#" + identifier;
    }

    public ParserData getParserData() {
        return parserData;
    }

    // ------------------------------------------------------------------ errors

    private ParserException syntaxError(int furthest) throws ParserException {
        final int character = charAt(furthest);
        final String message;
        // At end of input the error points just past the last character read.
        if (character == -1) {
            final String file = size > 0 ? files[size - 1] : mainReader.getFileName();
            final int line = size > 0 ? lines[size - 1] : 1;
            final int column = size > 0 ? columns[size - 1] + 1 : 1;
            message = "syntax error in " + file + " at line " + line + ", column " + column
                    + ": unexpected end of input";
        } else {
            final String shown = character >= ' ' && character < 127 ? "'" + (char) character + "'" : "0X"
                    + Integer.toHexString(character);
            message = "syntax error in " + files[furthest] + " at line " + lines[furthest] + ", column "
                    + columns[furthest] + ": unexpected character " + shown;
        }
        return new ParserException(message);
    }

    private static ParserException ambiguous(IParseNode node) {
        return new ParserException("the input is ambiguous at " + where(node) + ": several parses of " + node);
    }

    private static String where(IParseNode node) {
        final String file = node instanceof AbstractParseNode ? ((AbstractParseNode) node).getFileName() : null;
        return (file == null ? "" : file + ' ') + "line " + node.getBeginLineNumber() + ", column "
                + node.getBeginColumnNumber();
    }

    // ------------------------------------------------------------------ inner types

    /**
     * An element of a parse stack: the state reached, the node pushed, and the frame below.
     */
    private final class Frame {
        /**
         * Ids follow creation order; dependenciesAbove relies on that.
         */
        private final int id = nextFrameId++;
        private final int state;
        private final IParseNode node;
        private final Frame parent;
        /** the node was reached through a white-space goto */
        private final boolean white;
        /** the frame whose recognitions this one depends on too */
        private final Frame depLink;
        /** the token recognition this frame pushed, null if none */
        private final Recognition recognition;
        /** input position after the node */
        private final int position;
        /** recognitions of tokens from this frame */
        private List<Recognition> recognitions;
        private boolean alive = true;
        /**
         * -1 never equals killEpoch, which starts at 0, so a new frame is always checked once.
         */
        private int aliveEpoch = -1;

        private Frame(int state, IParseNode node, Frame parent, boolean white, Frame depLink, Recognition recognition,
                int position) {
            this.state = state;
            this.node = node;
            this.parent = parent;
            this.white = white;
            this.depLink = depLink;
            this.recognition = recognition;
            this.position = position;
        }
    }

    /**
     * A goto of the token table.
     */
    private static final class TokenGoto extends ToStateAndWhiteSpaceFlag {
        private static final long serialVersionUID = 1L;

        private TokenGoto(ToStateAndWhiteSpaceFlag target) {
            super(target.getToState(), target.isWhiteSpace());
        }
    }

    /**
     * A token or string token recognized from a base frame, ending at a position.
     */
    private static final class Recognition {
        private final int end;
        private final boolean stringToken;
        private boolean killed;

        private Recognition(int end, boolean stringToken) {
            this.end = end;
            this.stringToken = stringToken;
        }
    }

    /**
     * A string token recognized by the lexer, to push when the parse reaches its end.
     */
    private static final class StringTokenToPush {
        private final Frame base;
        private final int identifier;
        private final int begin;
        private final int end;

        private StringTokenToPush(Frame base, int identifier, int begin, int end) {
            this.base = base;
            this.identifier = identifier;
            this.begin = begin;
            this.end = end;
        }
    }

    /**
     * A source of characters: a reader, or characters read ahead and given back by an include.
     */
    private static final class Source {
        private final ParserFileReader reader;
        private final Deque<Integer> pushedBack = new ArrayDeque<Integer>();
        private int[] chars;
        private int[] lines;
        private int[] columns;
        private String[] files;

        private Source(ParserFileReader reader) {
            this.reader = reader;
        }
    }
}
