package com.zalroren.soa.message.castormodels.base;

import com.zalroren.soa.message.castormodels.common.CastorModelInterface;

/**
 * Base of the request models. A concrete model offers a static unmarshal(Reader).
 */
public abstract class SoaRequestPayloadType implements CastorModelInterface {

	private static final long serialVersionUID = 1L;
}
