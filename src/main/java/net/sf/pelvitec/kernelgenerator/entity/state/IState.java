package net.sf.pelvitec.kernelgenerator.entity.state;

/**
 * A state of an automaton built by the kernel generator (syntax, lex or lexer DFA state).
 */
public interface IState {

    /**
     * @return the identifier of the state, given in creation order from 0
     */
    int getStateIdentifier();
}
