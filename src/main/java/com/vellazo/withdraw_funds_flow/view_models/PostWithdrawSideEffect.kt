/*
 * Extension on Orbit's Syntax for the withdraw flow's state and side-effect types that forwards
 * the given side effect to postSideEffect.
 */
package com.vellazo.withdraw_funds_flow.view_models

import com.vellazo.withdraw_funds_flow.states.WithdrawFundsSideEffect
import com.vellazo.withdraw_funds_flow.states.WithdrawFundsUiState

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<WithdrawFundsUiState,WithdrawFundsSideEffect>.postWithdrawSideEffect(sideEffect: WithdrawFundsSideEffect){
   postSideEffect(sideEffect)
}
