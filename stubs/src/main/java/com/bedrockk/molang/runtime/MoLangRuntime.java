// Stand-in for the bedrockk MoLang runtime: the environment Molang expressions are evaluated in. The stand-in
// evaluates no expressions, so it holds nothing.
package com.bedrockk.molang.runtime;

public class MoLangRuntime {
}
