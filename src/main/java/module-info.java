/**
 * Exports the parameter package and requires configuration and ini4j; JUnit is needed only at
 * compile time.
 */
module com.lorvivik.parameter {
	requires com.lorvivik.configuration;
	requires static org.junit.jupiter.api;
	requires ini4j;

	exports com.lorvivik.parameter;
}
