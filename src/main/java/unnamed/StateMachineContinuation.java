package unnamed;

import kotlin.coroutines.Continuation;

public final class StateMachineContinuation extends ContinuationBase {
    public int label;
    public Object result;
    public StateHolder owner;

    public StateMachineContinuation(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        result = obj;
        // This sets the sign bit of label, while the lower bits keep the stored state.
        label |= Integer.MIN_VALUE;
        return Coordinator.resume(null, null, this);
    }
}
