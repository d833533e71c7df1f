/*
 * Abstract base of the response models; marshal writes the subclass instance as XML through
 * Castor's static Marshaller, raising Castor's exceptions when marshalling or validation fails.
 */
package com.zalroren.soa.message.castormodels.base;

import com.zalroren.soa.message.castormodels.common.CastorModelInterface;

import java.io.Writer;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.ValidationException;

/**
 * Base of the response models, marshalled to XML with Castor.
 */
public abstract class SoaResponsePayloadType implements CastorModelInterface {

	private static final long serialVersionUID = 1L;

	public void marshal(Writer out) throws MarshalException, ValidationException {
		Marshaller.marshal(this, out);
	}
}
