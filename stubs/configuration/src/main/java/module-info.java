/**
 * Stand-in for the maker's com.lorvivik.configuration library.
 */
module com.lorvivik.configuration {
	requires ini4j;

	exports com.lorvivik.configuration;
}
