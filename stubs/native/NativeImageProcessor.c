/* Stand-in for the PhotoFilters native library: its filters are pure Java here (stubs/java/com/zomato),
   so the library the app loads holds nothing. */
