package com.alibaba.aux.aux.Aux.Aux;

/** What a task hands back to its caller (lpt9.f()); subclasses set it. */
public class lpt2 {
}
