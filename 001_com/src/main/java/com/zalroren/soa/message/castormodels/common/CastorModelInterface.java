package com.zalroren.soa.message.castormodels.common;

import java.io.Serializable;

/**
 * Marks the message models that Castor marshals.
 */
public interface CastorModelInterface extends Serializable {
}
