package com.zalroren.ua.adapter.connectors.app;

import com.zalroren.ua.adapter.exceptions.TransformException;

import java.util.List;

/**
 * Converts returned result objects into the given class, singly or per array element; failures
 * raise TransformException.
 */
public interface IDataHandler {

    /**
     * Transform the returned result object,
     * can be a single object or List(Select case).
     * @param parameter Object
     * @param clazz Class
     * @return Object
     */
    public Object transform(Object parameter, Class clazz)throws TransformException;

    /**
     * Transform each of the given objects.
     * @param parameter Object[]
     * @param clazz Class
     * @return List
     */
    public List transform(Object[] parameter, Class clazz)throws TransformException;
}
