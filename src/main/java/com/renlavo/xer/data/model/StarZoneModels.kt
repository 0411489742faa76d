package com.renlavo.xer.data.model
