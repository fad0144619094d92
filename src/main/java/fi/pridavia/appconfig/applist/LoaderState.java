/*
 * State flag the loader's background loop checks to stop early.
 */
package fi.pridavia.appconfig.applist;

enum LoaderState
  {
  CANCELED,
  RUNNING  
  }
