package pipeline;

/**
 * The chain a {@link app.transform.Transformer} runs in.
 */
public interface Chain {
}
