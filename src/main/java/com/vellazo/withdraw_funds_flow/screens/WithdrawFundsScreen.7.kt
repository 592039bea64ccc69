package com.vellazo.withdraw_funds_flow.screens
