/*
 * Single-method contract mapping a request object to a result, with a Chain passed alongside.
 */
package app.transform;

import pipeline.Chain;

public interface Transformer {
    Object transform(Object request, Chain chain);
}
