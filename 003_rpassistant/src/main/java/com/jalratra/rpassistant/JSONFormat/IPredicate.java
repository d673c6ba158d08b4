package com.jalratra.rpassistant.JSONFormat;

/*
   @FIELDNAME(...) Parameters are listed as an API but names used in JSON are required.
 */
public interface IPredicate {

}
