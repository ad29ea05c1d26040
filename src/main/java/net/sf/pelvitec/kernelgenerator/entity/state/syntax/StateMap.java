package net.sf.pelvitec.kernelgenerator.entity.state.syntax;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;

import net.sf.pelvitec.kernelgenerator.entity.state.RecognitionPoint;

/**
 * The syntax states, by identifier (0 to numberOfState - 1, in creation order) and by kernel.
 */
public class StateMap {

    private final List<State> stateList = new ArrayList<>();

    /**
     * The key is the kernel copied into a list in its sorted order, so equal kernels give equal
     * keys however they were built.
     */
    private final Map<List<RecognitionPoint>, State> stateByKernelMap = new HashMap<>();

    /**
     * Gives the state the next identifier and stores it.
     *
     * @throws IllegalArgumentException
     *             if a state with the same kernel is already stored
     */
    public void addState(final State state) {
        final List<RecognitionPoint> key = new ArrayList<>(state.getKernel());
        // Checked before any change, so a rejected state keeps identifier -1 and the map stays
        // unchanged.
        if (stateByKernelMap.containsKey(key)) {
            throw new IllegalArgumentException("a state has already the kernel " + key);
        }
        state.setStateIdentifier(stateList.size());
        stateList.add(state);
        stateByKernelMap.put(key, state);
    }

    /**
     * @return the state of the kernel, null if none
     */
    public State stateByKernel(final SortedSet<RecognitionPoint> kernel) {
        // Looks up with a copy built the same way as the key.
        return stateByKernelMap.get(new ArrayList<>(kernel));
    }

    public State stateByIdentifier(final int stateIdentifier) {
        return stateList.get(stateIdentifier);
    }

    public int numberOfState() {
        return stateList.size();
    }
}
