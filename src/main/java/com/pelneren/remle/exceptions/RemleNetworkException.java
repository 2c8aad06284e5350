package com.pelneren.remle.exceptions;

/**
 * Esta excepción quiere decir que no hemos podido hacer una consulta a Remle por problemas de red
 */
public class RemleNetworkException extends Exception
{
}
